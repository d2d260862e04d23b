/*
 * Stand-in for the Google Maps Android API, a renderer hosted by the Google Play services app, which
 * Robolectric and these machines lack. Only what the app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
