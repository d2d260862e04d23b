package com.quadeza.campusmap.app.map;

import android.content.Context;
import android.util.Log;

import com.quadeza.campusmap.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * A building updater class that updates the data of a single building.
 *
 */
public class BuildingUpdater implements GetCallback<ParseObject> {
    private Context mContext;
    private BuildingUpdateCallback mCallback;

    /**
     * Exactly one of these methods is called for each updateBuilding request.
     */
    public interface BuildingUpdateCallback {
        /**
         * Called when the building is successfully updated, returning the updated building.
         *
         * @param updatedBuilding the updated building
         */
        void onBuildingUpdated(MapBuilding updatedBuilding);
        /**
         * Called when the building fails to update.
         */
        void onBuildingUpdateFailed();
    }

    public BuildingUpdater(Context context, BuildingUpdateCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Updates the building with the selected id.
     *
     * @param buildingId the id of the building to update
     */
    public void updateBuilding(String buildingId) {
        ParseQuery<ParseObject> updateQuery = ParseQuery.getQuery(mContext.getResources().getString(R.string
                .building_table));
        // This object is the callback, so done() receives the result of the background fetch.
        updateQuery.getInBackground(buildingId, this);
    }

    @Override
    public void done(ParseObject result, ParseException e) {
        // Any query error, including a missing id, reports failure and builds no building.
        if (e != null) {
            Log.i("Hegemony.BuildingUpdate", "Building failed to update.");
            mCallback.onBuildingUpdateFailed();
        } else {
            mCallback.onBuildingUpdated(new MapBuilding(mContext, result));
        }
    }
}
