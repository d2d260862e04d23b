/*
 * Reads the school file that SchoolSaver writes, named by the storage key plus the suffix
 * resource, on a background thread. It parses the id, name, initials, center, version and
 * buildings, then hands them to the callback in onPostExecute. Success is judged only by whether a
 * version was read. A missing file or read error before parsing leaves the version at
 * INITIAL_VERSION, and a JSON error at any point resets it. In either case the callback gets a
 * failure with nulls.
 */
package com.quadeza.campusmap.app.school;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.MapBuilding;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SchoolLoader retrieves a saved local version of the school from storage.
 */

public class SchoolLoader extends AsyncTask<Void, Void, Void> {
    /**
     * Starting at INITIAL_VERSION means any path that never reaches the version line reports
     * failure.
     */
    private int mCurrentVersion = School.INITIAL_VERSION;

    private Context mContext;
    private String mMapStorageKey;

    private List<MapBuilding> mBuildings;

    private String mId;
    private String mName;
    private String mInitials;
    private LatLng mCenter;

    private SchoolLoaderCallback mCallback;

    public SchoolLoader(Context context, String mapStorageKey, SchoolLoaderCallback callback) {
        mContext = context;
        mMapStorageKey = mapStorageKey;
        mCallback = callback;

        // Filled in doInBackground. On failure onPostExecute passes null instead, so buildings
        // parsed before an error are dropped.
        mBuildings = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        FileInputStream fromFile = null;
        try {
            fromFile = mContext.openFileInput(mMapStorageKey
                    + mContext.getResources().getString(R.string.map_storage_suffix));
            BufferedReader reader = new BufferedReader(new InputStreamReader(fromFile));
            StringBuilder readerBuilder = new StringBuilder();

            // readLine strips line breaks, so lines are joined directly. JSON parsing does not
            // depend on them.
            while(reader.ready()) {
                readerBuilder.append(reader.readLine());
            }

            JSONObject mapWrapper = new JSONObject(readerBuilder.toString());
            mId = mapWrapper.getString(mContext.getString(R.string.map_id_key));
            mName = mapWrapper.getString(mContext.getString(R.string.map_name_key));
            mInitials = mapWrapper.getString(mContext.getString(R.string.map_initials_key));
            mCenter = new LatLng(
                    mapWrapper.getDouble(mContext.getString(R.string.map_center_latitude_key)),
                    mapWrapper.getDouble(mContext.getString(R.string.map_center_longitude_key)));
            // The version is read before the buildings; a JSON error inside the buildings array
            // resets it, so the load reports failure and not a partial map.
            mCurrentVersion = mapWrapper.getInt(mContext.getString(R.string.map_version_key));

            JSONArray map = mapWrapper.getJSONArray(mContext.getString(R.string.map_buildings_array_key));

            for(int x = 0; x < map.length(); x++) {
                // Each array element becomes one building, in file order.
                mBuildings.add(new MapBuilding(map.getJSONObject(x)));
            }

            Log.i("Hegemony.SchoolLoader", "Map version " + mCurrentVersion + " loaded from file.");

        } catch(FileNotFoundException e) {
            // Expected when no map has been saved under this key yet. The version stays
            // INITIAL_VERSION, so failure is reported.
            Log.e("Hegemony.SchoolLoader", "Unable to load map from file using " +
                    "storage key: " + mMapStorageKey);
        } catch(JSONException e) {
            Log.e("Hegemony.SchoolLoader", "Unable to parse JSON on map load");
            Log.e("Hegemony.SchoolLoader", e.getMessage());
            mCurrentVersion = School.INITIAL_VERSION;
        } catch(IOException e) {
            Log.e("Hegemony.SchoolLoader", "An IO exception occurred while loading the map.");
            Log.e("Hegemony.SchoolLoader", e.getMessage());
        } finally {
            // Runs on every path once the file was opened, including after parse errors.
            if(fromFile != null) {
                try {
                    fromFile.close();
                } catch(IOException e) {
                    Log.e("Hegemony.SchoolLoader", "Unable to close map file.");
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Example: a file with version 4 reports success with its data, while a missing file or a
        // bad building entry leaves -1 and reports failure.
        if(mCurrentVersion != School.INITIAL_VERSION) {
            mCallback.onSchoolLoaded(true, mId, mName, mInitials,
                    mCenter, mCurrentVersion, mBuildings);
        } else {
            mCallback.onSchoolLoaded(false, null, null,
                    null, null, School.INITIAL_VERSION, null);
        }
    }

    /**
     * School implements this and continues to onPostSchoolLoaded on both success and failure.
     */
    public interface SchoolLoaderCallback {
        void onSchoolLoaded(boolean success, String id, String name, String initials,
                            LatLng center, int versionNumber,
                            List<MapBuilding> buildings);

    }
}
