/*
 * Stand-in for the Google Maps Android API, a renderer hosted by the Google Play services app, which
 * Robolectric and these machines lack. Only what the app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

public final class Marker {
    private final View mLabel;
    private final MarkerOptions mOptions;
    private Object mTag;

    /** Built by GoogleMap.addMarker around the label view it shows. */
    public Marker(View label, MarkerOptions options) {
        mLabel = label;
        mOptions = options;
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public String getSnippet() {
        return mOptions.getSnippet();
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void remove() {
        ((ViewGroup) mLabel.getParent()).removeView(mLabel);
    }
}
