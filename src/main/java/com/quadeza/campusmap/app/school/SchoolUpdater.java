/*
 * Looks up the school record on the Parse backend by id and compares its version with the local
 * one. When the backend is ahead, it downloads the buildings through MapUpdater before reporting
 * to SchoolUpdateCallback. checkForUpdates stores the id and local version for retries. done()
 * fills the new name, initials, load target, center and version, and onMapUpdated combines them
 * with the downloaded buildings. A failed query goes straight to the callback. A failed download
 * shows MapDownloadFailureDialog, whose retry repeats the check and whose close ends the process.
 */
package com.quadeza.campusmap.app.school;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.StartMessageHandler;
import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.app.map.MapUpdater;
import com.quadeza.campusmap.ux.MapDownloadFailureDialog;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * The SchoolUpdater connects with school data on the backend, updates the map if the
 * school is out of date and handles dialogs if the download fails.
 */

public class SchoolUpdater implements GetCallback<ParseObject>, MapUpdater.MapUpdateCallback,
        MapDownloadFailureDialog.FailureDialogCallback  {

    private Context mContext;
    private SchoolUpdateCallback mCallback;
    private MapUpdater mMapUpdater;

    private String mId;
    private String mNewLoadTarget;
    private String mNewName;
    private String mNewInitials;

    private LatLng mNewCenter;

    private int mNewVersion;
    /**
     * The id and this version keep the last request so that onPositiveClick can repeat it.
     */
    private int mCurrentVersion;

    /**
     * Set only when a check asks for a dialog. It is handed to MapUpdater, and dismissed here if
     * the query fails.
     */
    private ProgressDialog mInitialDialog;

    public SchoolUpdater(Context context, SchoolUpdateCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void checkForUpdates(String id, int version, boolean showDialog) {
        mId = id;
        mCurrentVersion = version;

        // include fetches the linked message object together with the school record, so done() can
        // read it without a second query.
        ParseQuery<ParseObject> thisQuery = ParseQuery.getQuery(mContext.getResources().
                getString(R.string.school_table)).include(
                mContext.getResources().getString(R.string.school_message));

        // The record is looked up by its object id, and the result arrives in done().
        thisQuery.getInBackground(id, this);

        Log.v("Hegemony.SchoolUpdater", "Checking for updates with school id: " + id);

        if(showDialog) {
            // Indeterminate and not cancelable, so the user waits on the first download.
            mInitialDialog = ProgressDialog.show(mContext,
                    mContext.getResources().getString(R.string.downloading_initial_update_title),
                    mContext.getResources().getString(R.string.downloading_initial_update_message),
                    true, false);
        }
    }

    @Override
    public void done(ParseObject parseObject, ParseException e) {
        if(e == null) {
            ParseObject message = parseObject.getParseObject(mContext.getResources().
                    getString(R.string.school_message));
            if(message != null) {
                StartMessageHandler.onNewMessage(message);
            }
            // Example: a local -1 (nothing loaded) against any server version of 0 or above always
            // downloads, while local 3 against server 3 reports no update.
            mNewVersion = parseObject.getInt(mContext.getResources().
                    getString(R.string.school_version));

            // If server version ahead
            if (mNewVersion > mCurrentVersion) {

                // Load target is used for school loading
                mNewName = parseObject.getString(mContext.getResources().
                        getString(R.string.school_name));
                mNewInitials = parseObject.getString(mContext.getResources().
                        getString(R.string.school_initials));
                // The object id becomes the new load target, which School saves the file under.
                mNewLoadTarget = parseObject.getObjectId();
                mNewCenter = new LatLng(parseObject.getParseGeoPoint(mContext.
                        getString(R.string.school_center)).getLatitude(),
                        parseObject.getParseGeoPoint(mContext.
                        getString(R.string.school_center)).getLongitude());

                Log.i("Hegemony.SchoolUpdater", "School " + mNewName + " is out of date. " +
                        "Updating...");
                Log.v("Hegemony.SchoolUpdater", "Local version is " + mCurrentVersion +
                        " while most recent version is " + mNewVersion);

                mMapUpdater = new MapUpdater(mContext, this, mId);
                // MapUpdater is told whether a dialog is showing and is given that dialog. Its
                // result returns through onMapUpdated or onMapUpdateFailed.
                mMapUpdater.retrieveMap(mInitialDialog != null, mInitialDialog);

            } else {
                // School reads none of the other arguments when the first is false.
                mCallback.onSchoolUpdated(false, School.INITIAL_VERSION,
                        null, null, null, null, null);
            }
        } else {
            Log.e("Hegemony.SchoolUpdater", "Unable to update school.");
            Log.e("Hegemony.SchoolUpdater",e.getMessage());
            // The dialog is dismissed before the callback, which may show School's own failure
            // dialog.
            if(mInitialDialog != null) mInitialDialog.dismiss();

            mCallback.onSchoolUpdateFailed();
        }
    }

    @Override
    public void onMapUpdated(List<MapBuilding> buildings) {
        // Combines the fields kept from done() with the downloaded buildings.
        mCallback.onSchoolUpdated(true, mNewVersion, mNewName, mNewInitials, mNewLoadTarget,
                mNewCenter, buildings);
    }

    @Override
    public void onMapUpdateFailed() {
        // Download failures are handled here and do not reach School's onSchoolUpdateFailed.
        new MapDownloadFailureDialog(mContext, this).show();
    }

    @Override
    public void onPositiveClick() {
        // Retry repeats the last check with the same id and version, and always shows the progress
        // dialog.
        checkForUpdates(mId, mCurrentVersion, true);
    }

    @Override
    public void onNegativeClick() {
        // Close ends the whole app process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public interface SchoolUpdateCallback {
        void onSchoolUpdated(boolean updateAvailable, int schoolVersion,
                             String schoolName, String schoolInitials,
                             String loadTarget, LatLng center, List<MapBuilding> mapBuildings);
        void onSchoolUpdateFailed();
    }
}
