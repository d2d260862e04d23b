package com.quadeza.campusmap.ux;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.MapBuilding;

/**
 * Opens the detail screen of the building whose marker info window was clicked. Its answer comes back
 * to CampusMapActivity.onActivityResult under building_config_request_code.
 */
public class CampusMapOnInfoClickListener implements GoogleMap.OnInfoWindowClickListener {
    private CampusMapActivity mActivity;

    public CampusMapOnInfoClickListener(CampusMapActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // CampusMap tags each marker with its building
        mActivity.startActivityForResult(new Intent(mActivity, BuildingDetailActivity.class)
                        .putExtra(mActivity.getResources().getString(R.string.ad_handler_key),
                                mActivity.mAdHandler.displayAds())
                        .putExtra(mActivity.getResources().getString(R.string.building_config_key),
                                (MapBuilding) marker.getTag())
                        .putExtra(mActivity.getResources().getString(R.string.building_config_add_key),
                                false),
                mActivity.getResources().getInteger(R.integer.building_config_request_code));
    }
}
