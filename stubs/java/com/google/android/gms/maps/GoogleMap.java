/*
 * Stand-in for the Google Maps Android API, a renderer hosted by the Google Play services app, which
 * Robolectric and these machines lack. Only what the app calls; see README.md, "Stand-ins".
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Keeps the camera, the my-location flag and the padding (applied to the MapView); each marker is a
 * TextView child of the MapView showing its title and snippet, and a click on it is an info-window click.
 */
public final class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView mView;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private boolean mMyLocationEnabled;

    GoogleMap(MapView view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView label = new TextView(mView.getContext());
        label.setText(options.getTitle() + "\n" + options.getSnippet());
        final Marker marker = new Marker(label, options);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowClickListener != null) {
                    mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mView.addView(label);
        return marker;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mPosition;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mView.setPadding(left, top, right, bottom);
    }
}
