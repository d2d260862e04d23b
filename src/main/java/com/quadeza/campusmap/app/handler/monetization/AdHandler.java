package com.quadeza.campusmap.app.handler.monetization;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quadeza.campusmap.R;

/**
 * Shows or hides the activity's ad banner (the view ad_banner of its layout) and keeps that state across
 * recreations under ad_handler_key.
 */
public class AdHandler {

    public interface AdCallback {
        void displayAds();
        void noDisplayAds();
    }

    private Activity mActivity;
    private AdCallback mCallback;
    private boolean mDisplayAds = false;

    /**
     * @param callback told each time ads are shown or hidden; may be null
     */
    public AdHandler(Activity activity, AdCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(
                mActivity.getResources().getString(R.string.ad_handler_key))) {
            displayAds(savedInstanceState.getBoolean(mActivity.getResources().getString(R.string.ad_handler_key)));
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(mActivity.getResources().getString(R.string.ad_handler_key), mDisplayAds);
    }

    public void displayAds(boolean display) {
        mDisplayAds = display;
        mActivity.findViewById(R.id.ad_banner).setVisibility(display ? View.VISIBLE : View.GONE);
        if (mCallback != null) {
            if (display) {
                mCallback.displayAds();
            } else {
                mCallback.noDisplayAds();
            }
        }
    }

    public boolean displayAds() {
        return mDisplayAds;
    }

    public void onDestroy() {
        mCallback = null;
    }
}
