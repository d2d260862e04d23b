/*
 * Stand-in for the Google Maps Android API, a renderer hosted by the Google Play services app, which
 * Robolectric and these machines lack. Only what the app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
