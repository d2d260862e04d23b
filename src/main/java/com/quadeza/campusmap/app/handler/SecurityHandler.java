package com.quadeza.campusmap.app.handler;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Asks for the location permission when it is not granted yet. The answer reaches the activity's
 * onRequestPermissionsResult under request code 0.
 */
public class SecurityHandler {
    public static final int LOCATION_REQUEST_CODE = 0;

    private Activity mActivity;

    public SecurityHandler(Activity activity) {
        mActivity = activity;

        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i("Hegemony.SecurityHandler", "Requesting location permission");
            ActivityCompat.requestPermissions(mActivity,
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
        }
    }

    /**
     * The system keeps the permission state, so there is nothing to store.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {}

    public void onDestroy() {
        mActivity = null;
    }
}
