/*
 * Builds a new AlertDialog on each call to show and routes both of its buttons through this
 * listener to the callback. The callback must be non-null by the time a button is pressed.
 */
package com.quadeza.campusmap.ux;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quadeza.campusmap.R;

/**
 * Tells the user that the map download failed and offers Retry or Close, answered through the callback.
 */
public class MapDownloadFailureDialog implements DialogInterface.OnClickListener {

    public interface FailureDialogCallback {
        void onPositiveClick();
        void onNegativeClick();
    }

    private Context mContext;
    private FailureDialogCallback mCallback;

    public MapDownloadFailureDialog(Context context, FailureDialogCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void show() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.download_failed_title)
                .setMessage(R.string.download_failed_message)
                .setPositiveButton(R.string.download_failed_retry, this)
                .setNegativeButton(R.string.download_failed_close, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog sets no neutral button, so any other which value does nothing. The
        // AlertDialog dismisses itself after either button.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                mCallback.onPositiveClick();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                mCallback.onNegativeClick();
                break;
        }
    }
}
