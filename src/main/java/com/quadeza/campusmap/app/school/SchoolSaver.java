package com.quadeza.campusmap.app.school;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.quadeza.campusmap.R;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SchoolSaver saves the current map data back to a JSON file. This is performed in
 * the background.
 */

public class SchoolSaver extends AsyncTask<Void, Void, Boolean> {
    Context mContext;
    String mMapStorageKey;
    SharedPreferences mPreferences;

    SchoolSaverCallback mCallback;

    School mSchool;

    /**
     * Without a callback, nothing runs when the task ends.
     */
    public SchoolSaver(Context context, String mapStorageKey, School school) {
        mContext = context;
        mMapStorageKey = mapStorageKey;
        mSchool = school;
    }

    public SchoolSaver(Context context, String mapStorageKey, School school,
                       SchoolSaverCallback callback) {
        this(context, mapStorageKey, school);
        mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // A save needs id, name, initials and a real version. Otherwise nothing is written and
        // false is returned. The values are read from School through getters at the moment the
        // task runs.
        if (mSchool.getId() != null && mSchool.getName() != null &&
                mSchool.getInitials() != null &&
                mSchool.getCurrentVersion() != School.INITIAL_VERSION) {

            FileOutputStream toFile = null; // Instantiate out of try-catch for finally access

            JSONObject saveObject = new JSONObject();

            try {
                // Keys must match the ones SchoolLoader reads. Without the version key the loader
                // reports failure.
                saveObject.put(mContext.getString(R.string.map_id_key), mSchool.getId());
                saveObject.put(mContext.getString(R.string.map_name_key), mSchool.getName());
                saveObject.put(mContext.getString(R.string.map_initials_key), mSchool.getInitials());
                saveObject.put(mContext.getString(R.string.map_version_key), mSchool.getCurrentVersion());
                saveObject.put(mContext.getString(R.string.map_center_latitude_key), mSchool.getCenter().latitude);
                saveObject.put(mContext.getString(R.string.map_center_longitude_key), mSchool.getCenter().longitude);

                saveObject.put(mContext.getString(R.string.map_buildings_array_key),
                        mSchool.getInternalMapAsJSON());

                // Same file name SchoolLoader reads: storage key plus suffix resource.
                // MODE_PRIVATE replaces any existing content, so the file is opened only once the
                // JSON is built, and a JSON error leaves the saved map as it was.
                toFile = mContext.openFileOutput(
                        mMapStorageKey +
                                mContext.getResources().getString(R.string.map_storage_suffix),
                        Context.MODE_PRIVATE);

                // Encoded with the platform default charset, the same one the loader's
                // InputStreamReader decodes with.
                toFile.write(saveObject.toString().getBytes()); // Save JSON to file
                toFile.flush(); // Just to make sure everything is written

                Log.i("Hegemony.SchoolSaver", "Map version " + mSchool.getCurrentVersion()
                        + " saved to file: " + mMapStorageKey +
                        mContext.getResources().getString(R.string.map_storage_suffix));
                // True only after write and flush succeed; every other path falls through to
                // false.
                return true;

            } catch (IOException e) {
                Log.e("Hegemony.SchoolSaver", "Unable to save map to file.");
            } catch (JSONException e) {
                Log.e("Hegemony.SchoolSaver", "Unable to convert map to JSON.");
            } finally {
                if (toFile != null) {
                    try {
                        toFile.close();
                    } catch (IOException e) {
                        Log.e("Hegemony.SchoolSaver", "Unable to close map file.");
                    }
                }
            }
        } else {
            Log.e("Hegemony.SchoolSaver", "Unable to save map file, " +
                    "invalid input values. All school values must be non-null.");
            Log.e("Hegemony.SchoolSaver", "ID: " + mSchool.getId());
            Log.e("Hegemony.SchoolSaver", "Name: " + mSchool.getName());
            Log.e("Hegemony.SchoolSaver", "Initials: " + mSchool.getInitials());
            Log.e("Hegemony.SchoolSaver", "Version: " + mSchool.getCurrentVersion());
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // If we have a callback, call it.
        if(mCallback != null) {
            // The result is passed on unchanged.
            mCallback.onSchoolSaved(result);
        }
    }

    /**
     * The SchoolSaverCallback recalls the onSchoolSaved() method when the SchoolSaver task has
     * completed.
     */
    public interface SchoolSaverCallback {
        void onSchoolSaved(boolean success);
    }
}
