/*
 * Decides whether ads are shown and starts the purchase that removes them, using the billing
 * service and activity held by the parent BillingHandler. onConnect starts AsyncAdsVerifier, which
 * asks the in-app billing API (version 3) for owned items off the main thread. It then hands its
 * verdict to the AdHandler on the UI thread. removeAds opens the store's buy screen for the
 * remove-ads item, and the activity receives the outcome under the configured request code.
 */
package com.quadeza.campusmap.app.handler.monetization;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.quadeza.campusmap.R;

import java.util.List;

/**
 * Handles ad billing when the user interacts with the billing interface.
 *
 */
public class AdBillingHandler extends BillingHandler {
    /**
     * Receives the show-or-hide decision and is set by either constructor.
     */
    private AdHandler mAdHandler;

    /**
     * Checks in the background whether the remove-ads item has been purchased; the result tells whether ads
     * should be displayed.
     */
    private class AsyncAdsVerifier extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A response code of 0 means in-app billing is supported. Any other code, or a
                // RemoteException, yields false, so no ads are shown.
                if (mBillingService.isBillingSupported(3, mActivity.getPackageName(), mActivity.getResources()
                        .getString(R.string.billing_in_app_key)) == 0) {
                    Bundle purchases = mBillingService.getPurchases(3, mActivity.getPackageName(), mActivity
                            .getResources().getString(R.string.billing_in_app_key), null);
                    // A failed purchase query yields true, so ads stay on.
                    if (purchases.getInt("RESPONSE_CODE") == 0) {
                        List<String> purchaseIds = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        for (String purchase : purchaseIds) {
                            // Owning the remove-ads item, matched by exact string, hides ads. If
                            // the loop finds no match, ads are shown.
                            if (purchase.equals(mActivity.getResources().getString(R.string.billing_remove_ads_key))) {
                                return false;
                            }
                        }
                        return true;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            } catch (RemoteException e) {
                Log.e("Hegemony.BillingHandler", "Unable to verify billing support.");
                Log.e("Hegemony.BillingHandler", e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so the AdHandler may touch views here.
            mAdHandler.displayAds(result);
        }
    }

    public AdBillingHandler(Activity activity, AdHandler handler) {
        super(activity);
        mAdHandler = handler;
    }

    public AdBillingHandler(Activity activity, IInAppBillingService billingService, AdHandler handler) {
        super(activity, billingService);
        mAdHandler = handler;
    }

    /**
     * Starts the purchase flow for removing the ads.
     *
     */
    public void removeAds() {
        try {
            // The arguments are the API version, the package, the item to buy, the item type and
            // no developer payload.
            Bundle removeAdsBundle = mBillingService.getBuyIntent(3, mActivity.getPackageName(), mActivity
                    .getResources().getString(R.string.billing_remove_ads_key), mActivity.getResources().getString(R
                                    .string.billing_in_app_key), null);
            PendingIntent removeIntent = removeAdsBundle.getParcelable(mActivity.getResources().getString(R.string
                    .billing_buy_intent));
            // The request code read from resources identifies this purchase when the result
            // returns to the activity. The three zeros add no intent flags or extra flags.
            mActivity.startIntentSenderForResult(removeIntent.getIntentSender(), mActivity.getResources().getInteger(R
                            .integer.billing_remove_ads_request_code), new Intent(), 0, 0,
                    0);
        } catch (RemoteException e) {
            Log.e("Hegemony.BillingHandler", "Unable to verify billing support.");
            Log.e("Hegemony.BillingHandler", e.getMessage());
        } catch (IntentSender.SendIntentException e) {
            Log.e("Hegemony.BillingHandler", "Unable to send billing intent.");
            Log.e("Hegemony.BillingHandler", e.getMessage());
        }
    }

    @Override
    public void onConnect() {
        // A new task is created each time because an AsyncTask instance can run only once.
        new AsyncAdsVerifier().execute();
    }
}
