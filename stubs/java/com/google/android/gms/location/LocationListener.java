/*
 * Stand-in for Google Play services' client and fused location API, which need the Google Play services
 * app that Robolectric and these machines lack. It hands on to Android's LocationManager. Only what the
 * app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
