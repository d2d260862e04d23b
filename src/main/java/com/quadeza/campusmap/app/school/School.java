/*
 * Ties one school's map data to a JSON file on the device, to backend update checks and to the
 * CampusMap shown on screen. onCreate and onResume start a file load unless loading is locked.
 * SchoolLoader's result arrives in onSchoolLoaded, and onPostSchoolLoaded then either applies
 * buffered updates and saves, or starts a backend check through SchoolUpdater. A newer backend
 * version replaces the shown buildings and school fields, moves the load target to the server
 * object id, stores that id in shared preferences and saves the file under it. SchoolSaver reads
 * the id, name, initials, center and version back through the getters.
 */
package com.quadeza.campusmap.app.school;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.monetization.AdHandler;
import com.quadeza.campusmap.app.map.CampusMap;
import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.app.map.MapDatabase;
import com.quadeza.campusmap.app.map.UpdateBuilding;
import com.quadeza.campusmap.ux.CampusMapOnInfoClickListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;

/**
 * The School class is responsible for binding all of the components of a school object.
 */

public class School implements SchoolLoader.SchoolLoaderCallback, SchoolSaver.SchoolSaverCallback,
        SchoolUpdater.SchoolUpdateCallback, AdHandler.AdCallback {

    /**
     * Version marker meaning no school data is loaded. SchoolLoader reports failure with it,
     * checkForUpdates treats it as a first download, and SchoolSaver refuses to save while the
     * version equals it.
     */
    public static final int INITIAL_VERSION = -1;

    // Components
    private Activity mContext;

    private CampusMap mMap;
    private SchoolUpdater mUpdater;
    /**
     * Holds a whole replacement building set from bufferedDatabaseUpdate. onPostSchoolLoaded shows
     * it once and then sets this field to null.
     */
    private MapDatabase mUpdateDatabase;
    /**
     * Building updates wait here until the next onPostSchoolLoaded, which applies them in arrival
     * order.
     */
    private Queue<UpdateBuilding> mUpdateQueue;

    // Load and save target for the school
    private String mLoadTarget;
    private String mId;
    private String mName;
    private String mInitials;
    private int mCurrentVersion = INITIAL_VERSION;
    /**
     * While true, onResume skips reading the saved file. onCreate sets it on initial startup, and
     * it is cleared once an update has arrived and been saved.
     */
    private boolean mLoadLock;

    private SharedPreferences mPreferences;

    /**
     * onPostSchoolLoaded reuses this center for a buffered database, so a load or update must have
     * set it first.
     */
    private LatLng mCenter;

    // Will be set to false on basic update check.
    private boolean mCheckForUpdates = true;

    public School(Activity context, CampusMapOnInfoClickListener infoClickListener) {
        mContext = context;
        mUpdater = new SchoolUpdater(mContext, this);
        mMap = new CampusMap(mContext, infoClickListener);
    }

    /**
     * Must run before bufferedBuildingUpdate, which adds to the queue created here. Each call
     * re-enables the single backend check that a result later turns off.
     */
    public void onCreate(Bundle savedInstanceState, SharedPreferences preferences,
                         String referenceKey, boolean initialStartup) {
        Log.i("Hegemony.School", "onCreate()");
        mUpdateQueue = new LinkedList<>();
        mUpdateDatabase = new MapDatabase();
        mUpdateDatabase.onCreate();
        mCheckForUpdates = true;
        mPreferences = preferences;
        mLoadLock = initialStartup;
        mLoadTarget = referenceKey;
        // Id and load target both start as the reference key. Only an update moves the load
        // target, to the server object id it stores under map_storage_key.
        mId = referenceKey;

        // On initial startup no saved file is read. With nothing buffered, going straight to
        // onPostSchoolLoaded starts the update check, and on a fresh School the version is still
        // INITIAL_VERSION, so the progress dialog is shown.
        if(initialStartup) {
            onPostSchoolLoaded();
        }
        mMap.onCreate(savedInstanceState);
    }

    public void onPause() {
        Log.i("Hegemony.School", "onPause()");
        mMap.onPause();
    }

    public void onResume() {
        Log.i("Hegemony.School", "onResume()");

        // Don't try to load while loading is locked
        if(!mLoadLock) {
            // The load runs asynchronously. Its result arrives in onSchoolLoaded, which calls
            // onPostSchoolLoaded whether or not the file was read.
            loadSchool(mLoadTarget);
        }

        mMap.onResume();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        mMap.onSaveInstanceState(savedInstanceState);
    }

    public void saveSchool(String target) {
        // SchoolSaver reads the id, name, initials, version, center and buildings back through
        // this object's getters, so these must be set before the save runs. It writes the file
        // named target plus the storage suffix.
        new SchoolSaver(mContext, target, this).execute();
    }

    public void loadSchool(String target) {
        new SchoolLoader(mContext, target, this).execute();
    }

    @Override
    public void onSchoolLoaded(boolean success, String id, String name, String initials,
                               LatLng center, int versionNumber,
                               List<MapBuilding> buildings) {
        // On failure the fields keep their previous values, and onPostSchoolLoaded still runs so
        // an update check can fetch the school.
        if(success) {
            mId = id;
            mName = name;
            mInitials = initials;
            mCenter = center;

            mCurrentVersion = versionNumber;

            Log.i("Hegemony.School", "School successfully loaded");
            Log.i("Hegemony.School", "School name: " + mName);
            Log.i("Hegemony.School", "School version: " + mCurrentVersion);

            mMap.onMapLoaded(center, buildings);

        } else {
            Log.e("Hegemony.School", "Unable to load school");
        }
        onPostSchoolLoaded();
    }

    /**
     * A database handed to bufferedDatabaseUpdate replaces the shown buildings first, once. Queued
     * building updates are then drained, and the school is saved. An update check starts only when
     * neither was waiting.
     */
    public void onPostSchoolLoaded() {
        // The check tests content, so a buffered database with no buildings is not shown and stays
        // set.
        boolean databaseUpdated = mUpdateDatabase != null && mUpdateDatabase.hasBuildings();
        if(databaseUpdated) {
            mMap.onMapLoaded(mCenter, mUpdateDatabase.getBuildings());
            // Applied once and saved below, so later loads show the saved file.
            mUpdateDatabase = null;
        }
        // Example: with nothing buffered and an empty queue, only the update check runs. With one
        // queued building, the map receives it and the school is saved to mLoadTarget, and no
        // check starts here.
        if(!databaseUpdated && (mUpdateQueue == null || mUpdateQueue.size() == 0)) {
            checkForUpdates();
        } else {
            Log.v("Hegemony.School", "Update queue size: " + mUpdateQueue.size());

            // poll removes each entry, so an update is applied once, and null entries are skipped.
            while(!mUpdateQueue.isEmpty()) {
                UpdateBuilding updateBuilding = mUpdateQueue.poll();
                if(updateBuilding != null) {
                    mMap.bufferedBuildingUpdate(updateBuilding);
                }
            }
            saveSchool(mLoadTarget);
        }
    }

    @Override
    public void onSchoolSaved(boolean success) {
        // Still gated by mCheckForUpdates, so it does nothing after an update result has arrived.
        checkForUpdates();
    }

    private void checkForUpdates() {
        if(mCheckForUpdates) {
            // The third argument asks for a progress dialog only when no version is loaded. For
            // example, version -1 shows the dialog and version 3 does not.
            mUpdater.checkForUpdates(mId, mCurrentVersion, (mCurrentVersion == INITIAL_VERSION));
        }
    }

    @Override
    public void onSchoolUpdated(boolean updateAvailable, int schoolVersion, String schoolName,
                                String schoolInitials, String loadTarget, LatLng center,
                                List<MapBuilding> mapBuildings) {
        // When no update is available, the other arguments are not read.
        if(updateAvailable) {
            mName = schoolName;
            mInitials = schoolInitials;
            // mId is left unchanged. Only the load target moves, to the server object id, which is
            // also stored in preferences under map_storage_key.
            mLoadTarget = loadTarget;
            mCenter = center;

            mPreferences.edit()
                    .putString(mContext.getString(R.string.map_storage_key), loadTarget)
                    .apply();

            mCurrentVersion = schoolVersion;
            // Unlocking lets later resumes read the file saved just below.
            mLoadLock = false;

            mMap.onMapLoaded(center, mapBuildings);
            // Saved after the map shows the new buildings, because SchoolSaver reads the buildings
            // back from the map as JSON.
            saveSchool(mLoadTarget);
        } else {
            Log.i("Hegemony.School", "School is up to date.");
            Log.v("Hegemony.School", "Current version is " + getCurrentVersion());
        }

        // Set on any result, with or without an update, so checkForUpdates does nothing until
        // onCreate runs again. A failure comes through onSchoolUpdateFailed instead and leaves the
        // flag as it was, so a retry can still run.
        mCheckForUpdates = false;
    }

    @Override
    public void onSchoolUpdateFailed() {
        // A failed check interrupts the user only when nothing is loaded. With a version loaded,
        // it passes silently here.
        if(mCurrentVersion == INITIAL_VERSION)
        {
            DialogInterface.OnClickListener clickListener = new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch(which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            // Close ends the whole process. Retry runs the check again, which is
                            // still allowed because failures leave mCheckForUpdates set.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            checkForUpdates();
                            break;
                    }
                }};

            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.download_failed_title)
                    .setMessage(R.string.download_failed_message)
                    .setPositiveButton(R.string.download_failed_retry, clickListener)
                    .setNegativeButton(R.string.download_failed_close, clickListener)
                    .show();
        }
    }

    public int getCurrentVersion() {
        return mCurrentVersion;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getInitials() {
        return mInitials;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public MapDatabase getBuildings() {
        return mMap.getBuildings();
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isMapPopulated() {
        return mMap.hasBuildings();
    }

    public void clearMap() {
        mMap.clear();
    }

    public boolean findOnMap(String searchTerm) {
        return mMap.find(searchTerm);
    }

    public void removeLast() {
        mMap.removeLastBuilding();
    }

    /**
     * Requires onCreate to have run, because the queue is created there. The building reaches the
     * map only at the next onPostSchoolLoaded.
     */
    public void bufferedBuildingUpdate(MapBuilding building, boolean addToMap) {
        mUpdateQueue.add(new UpdateBuilding(building, addToMap));
        Log.i("Hegemony.School", "Building added to update queue");
        Log.v("Hegemony.School", "Name: " + building.getName());
        Log.v("Hegemony.School", "Number: " + building.getNumber());
    }

    public void bufferedDatabaseUpdate(MapDatabase database) {
        // Replaces any earlier buffered database not yet applied. It is shown at mCenter on the
        // next onPostSchoolLoaded.
        mUpdateDatabase = database;
    }

    public void addToMap(MapBuilding mapBuilding) {
        mMap.addToMap(mapBuilding, true);
    }

    public List<MapBuilding> getSearchSuggestions(String searchTerm) {
        return mMap.findAll(searchTerm);
    }

    public void moveMapTo(double latitude, double longitude) {
        mMap.moveMapTo(latitude, longitude);
    }

    public JSONArray getInternalMapAsJSON() {
        // SchoolSaver uses this to fill the buildings array of the saved file.
        return mMap.buildingsToJSONArray();
    }

    @Override
    public void displayAds() {}

    @Override
    public void noDisplayAds() {
        mMap.noAds();
    }

    public void locationPermissionsGranted() {
        mMap.permissionsGranted();
    }
}
