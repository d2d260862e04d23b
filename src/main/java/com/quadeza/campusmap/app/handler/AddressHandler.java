/*
 * Sends address lookups to the AddressRetriever service as intents that carry one shared
 * ResultReceiver and a caller-chosen search id, and turns each reply into an AddressCallback call.
 * The receiver and the reply queue are made in onCreate, so onCreate must run before any search.
 * Replies are queued in arrival order and passed on only between onStart and onStop.
 */
package com.quadeza.campusmap.app.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.service.AddressRetriever;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up addresses through the AddressRetriever service. Replies come back on the main thread; those
 * that arrive while the caller is stopped wait for its next onStart.
 */
public class AddressHandler {

    public interface AddressCallback {
        /**
         * success is true only for AddressRetriever.SUCCESS_RESULT, and searchId is the id the
         * search was started with, so overlapping searches can be told apart. The list is whatever
         * the reply stored under RESULT_DATA_KEY, which is null when that key is absent.
         */
        void addressResult(boolean success, int searchId, List<String> addressMessage);
    }

    private Context mContext;
    private AddressCallback mCallback;
    private ResultReceiver mReceiver;

    /**
     * Gates delivery, so false makes replies wait in mPendingResults.
     */
    private boolean mStarted = false;
    private List<Runnable> mPendingResults;

    public AddressHandler(Context context, AddressCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        mPendingResults = new ArrayList<>();
        // Binding the handler to the main looper makes onReceiveResult run on the main thread, so
        // the queue and the callback are only touched there.
        mReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                // The reply is wrapped so that it can be held until the caller is started.
                mPendingResults.add(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.addressResult(resultCode == AddressRetriever.SUCCESS_RESULT,
                                resultData.getInt(AddressRetriever.SEARCH_KEY),
                                resultData.getStringArrayList(AddressRetriever.RESULT_DATA_KEY));
                    }
                });
                // Runs the reply at once when started; otherwise it stays queued.
                deliverResults();
            }
        };
    }

    public void onStart() {
        mStarted = true;
        // Flushes replies that came in while stopped.
        deliverResults();
    }

    public void onStop() {
        mStarted = false;
    }

    public void searchByName(int searchId, String name) {
        mContext.startService(newSearch(searchId).putExtra(AddressRetriever.NAME_DATA_EXTRA, name));
    }

    public void searchByLocation(int searchId, LatLng location) {
        mContext.startService(newSearch(searchId).putExtra(AddressRetriever.LOCATION_DATA_EXTRA, location));
    }

    private Intent newSearch(int searchId) {
        return new Intent(mContext, AddressRetriever.class)
                .putExtra(AddressRetriever.RECEIVER, mReceiver)
                .putExtra(AddressRetriever.SEARCH_KEY, searchId);
    }

    private void deliverResults() {
        // The loop takes from the front and checks mStarted each time, so if a callback calls
        // onStop, the rest stay queued in order.
        while (mStarted && !mPendingResults.isEmpty()) {
            mPendingResults.remove(0).run();
        }
    }
}
