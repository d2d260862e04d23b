/*
 * Stand-in for Google Play services' client and fused location API, which need the Google Play services
 * app that Robolectric and these machines lack. It hands on to Android's LocationManager. Only what the
 * app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/** Fixes come from the device's GPS provider through LocationManager, on the main looper. */
public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {}

    public Location getLastLocation(GoogleApiClient client) {
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.getFastestInterval(), 0, new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
                    }
                }, Looper.getMainLooper());
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
