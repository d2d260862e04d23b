/*
 * Downloads the buildings linked to one school from Parse and delivers them, sorted, to a
 * callback. retrieveMap records whether to close a progress dialog and starts a background query.
 * done receives the rows, builds a MapBuilding from each row's target object, closes the dialog
 * when asked, and reports success or failure. retrieveMap must run first, since done reads the
 * dialog fields it sets.
 */
package com.quadeza.campusmap.app.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.quadeza.campusmap.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A convenience class for retrieving a school's buildings to display on
 * the map.
 *
 */
public class MapUpdater implements FindCallback<ParseObject> {
    private Context mContext;
    private MapUpdateCallback mCallback;
    private String mSchoolId;
    /**
     * When true, done dismisses mInitialDialog on both success and failure, so the dialog must
     * then be non-null.
     */
    private boolean mRemoveDialog;
    private ProgressDialog mInitialDialog;

    public interface MapUpdateCallback {
        /**
         * Called when the school's data is updated.
         *
         * @param updatedBuildings a list of the updated {@code MapBuilding}
         */
        void onMapUpdated(List<MapBuilding> updatedBuildings);
        /**
         * Called when the school fails to updated.
         */
        void onMapUpdateFailed();
    }

    public MapUpdater(Context context, MapUpdateCallback callback, String school) {
        mContext = context;
        mCallback = callback;
        mSchoolId = school;
    }

    /**
     * Retrieves the school's buildings from Parse, in the background.
     */
    public void retrieveMap(boolean removeDialog, ProgressDialog dialog) {
        mRemoveDialog = removeDialog;
        mInitialDialog = dialog;
        ParseQuery<ParseObject> updateQuery = ParseQuery.getQuery(mContext.getString(R.string.school_building_table));
        updateQuery.whereEqualTo(mContext.getString(R.string.school_building_schoolId), mSchoolId);
        // Caps the result at 1000 rows, so a school with more links than that does not get them
        // all back.
        updateQuery.setLimit(1000);
        // Fetches each pointed-to building in the same response, so done can read its fields
        // without a second request.
        updateQuery.include(mContext.getString(R.string.school_building_buildingTarget));
        updateQuery.findInBackground(this);
    }

    @Override
    public void done(List<ParseObject> list, ParseException e) {
        if (e == null) {
            Log.v("Hegemony.School", "Updates received, processing " + list.size() +
                    " objects...");
            List<MapBuilding> buildings = new ArrayList<>();
            // One-based, for the progress log: with 3 rows it logs 1 of 3, 2 of 3, then 3 of 3.
            int count = 1;
            for (ParseObject parseBuilding : list) {
                buildings.add(new MapBuilding(mContext, parseBuilding.getParseObject(mContext.getString
                        (R.string.school_building_buildingTarget))));
                Log.i("Hegemony.School", "Building " + count + " of " + list.size() + " downloaded and added to map.");
                count++;
            }
            if (mRemoveDialog) {
                mInitialDialog.dismiss();
            }
            // Uses MapBuilding.compareTo: named buildings come first in case-insensitive name
            // order, then unnamed ones by number.
            Collections.sort(buildings);
            mCallback.onMapUpdated(buildings);
        } else {
            Log.e("Hegemony.School", "Unable to download map update.");
            Log.e("Hegemony.School", e.getMessage());
            if (mRemoveDialog) {
                mInitialDialog.dismiss();
            }
            mCallback.onMapUpdateFailed();
        }
    }
}
