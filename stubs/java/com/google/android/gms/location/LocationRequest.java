/*
 * Stand-in for Google Play services' client and fused location API, which need the Google Play services
 * app that Robolectric and these machines lack. It hands on to Android's LocationManager. Only what the
 * app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_LOW_POWER = 104;

    private long mFastestInterval;

    /** The device's GPS provider stands for every priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    /** Fixes come as often as the fastest interval allows. */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public long getFastestInterval() {
        return mFastestInterval;
    }
}
