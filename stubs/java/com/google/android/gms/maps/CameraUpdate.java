/*
 * Stand-in for the Google Maps Android API, a renderer hosted by the Google Play services app, which
 * Robolectric and these machines lack. Only what the app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }
}
