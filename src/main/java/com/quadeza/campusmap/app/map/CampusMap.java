package com.quadeza.campusmap.app.map;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.MapDatabaseHandler;
import com.quadeza.campusmap.ux.CampusMapOnInfoClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The map view of the current school: holds its building database and the markers of the buildings
 * the user put on the map, most recent last.
 */
public class CampusMap implements OnMapReadyCallback {

    /**
     * Zoom level at which a campus fills the screen.
     */
    private static final float CAMPUS_ZOOM = 16;

    /**
     * Room left below the map for the ad banner, in dp; the banner is as tall.
     */
    private static final int AD_BANNER_HEIGHT = 50;

    private Activity mContext;
    private CampusMapOnInfoClickListener mInfoClickListener;

    private MapDatabaseHandler mDatabase;
    private MapView mMapView;
    private GoogleMap mMap;
    private List<Marker> mMarkers = new ArrayList<>();

    // Applied when the map is ready, for calls that come before it
    private LatLng mCameraTarget;
    private int mAdPadding;

    public CampusMap(Activity context, CampusMapOnInfoClickListener infoClickListener) {
        mContext = context;
        mInfoClickListener = infoClickListener;
        mDatabase = new MapDatabaseHandler(context);
        mDatabase.onCreate();
        mMapView = context.findViewById(R.id.map);
        mAdPadding = (int) (AD_BANNER_HEIGHT * context.getResources().getDisplayMetrics().density);
    }

    public void onCreate(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
    }

    public void onResume() {
        mMapView.onResume();
    }

    public void onPause() {
        mMapView.onPause();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        mMapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Log.i("Hegemony.CampusMap", "Map ready");
        mMap = map;
        mMap.setOnInfoWindowClickListener(mInfoClickListener);
        mMap.setPadding(0, 0, 0, mAdPadding);
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            permissionsGranted();
        }
        if (mCameraTarget != null) {
            moveMapTo(mCameraTarget.latitude, mCameraTarget.longitude);
        }
    }

    /**
     * Replaces the buildings held, rewrites the search file from them and centres the map.
     */
    public void onMapLoaded(LatLng center, List<MapBuilding> buildings) {
        mDatabase.getMapDatabase().clear();
        mDatabase.generateDatabase(buildings, true);
        moveMapTo(center.latitude, center.longitude);
    }

    /**
     * @return a copy of the building database, which the caller may change freely
     */
    public MapDatabase getBuildings() {
        MapDatabase copy = new MapDatabase();
        copy.onCreate();
        copy.addBuildings(mDatabase.getBuildings());
        return copy;
    }

    public boolean hasBuildings() {
        return !mMarkers.isEmpty();
    }

    public void clear() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
    }

    /**
     * Puts the building whose name, number or a synonym is the search term on the map.
     *
     * @return whether there was one
     */
    public boolean find(String searchTerm) {
        MapBuilding building = mDatabase.findBuilding(searchTerm);
        if (building != null) {
            addToMap(building, true);
        }
        return building != null;
    }

    public void removeLastBuilding() {
        if (!mMarkers.isEmpty()) {
            mMarkers.remove(mMarkers.size() - 1).remove();
        }
    }

    /**
     * Shows the building as a marker titled with its display lines, and moves the map to it when asked.
     */
    public void addToMap(MapBuilding building, boolean moveTo) {
        MapBuilding.MapDisplay display = building.getDisplay(mContext);
        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(building.getLatLng())
                .title(display.primaryDisplay)
                .snippet(display.secondaryDisplay));
        marker.setTag(building);
        mMarkers.add(marker);
        if (moveTo) {
            moveMapTo(building.getLatitude(), building.getLongitude());
        }
    }

    public void moveMapTo(double latitude, double longitude) {
        mCameraTarget = new LatLng(latitude, longitude);
        if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCameraTarget, CAMPUS_ZOOM));
        }
    }

    public JSONArray buildingsToJSONArray() {
        return mDatabase.getBuildingJSONArray();
    }

    public List<MapBuilding> findAll(String searchTerm) {
        return mDatabase.findAllBuildings(searchTerm);
    }

    /**
     * Applies an edited building to the database, and shows it when it is marked to be added.
     */
    public void bufferedBuildingUpdate(UpdateBuilding updateBuilding) {
        mDatabase.bufferedBuildingUpdate(updateBuilding.getBuilding());
        if (updateBuilding.isAddToMap()) {
            addToMap(updateBuilding.getBuilding(), true);
        }
    }

    /**
     * The ad banner is gone, so the map no longer leaves room for it.
     */
    public void noAds() {
        mAdPadding = 0;
        if (mMap != null) {
            mMap.setPadding(0, 0, 0, 0);
        }
    }

    public void permissionsGranted() {
        if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
    }
}
