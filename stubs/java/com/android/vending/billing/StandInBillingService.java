/*
 * Stand-in for the Play Store's billing service, which these machines lack; see README.md, "Stand-ins".
 * It answers unpaid: billing is supported, nothing is purchased, and a buy request gets an intent for the
 * store's purchase screen. Only a test's own recordPurchase call adds a purchase. A test or the start
 * example binds it for the store's billing intent through Robolectric.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class StandInBillingService extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;

    private final Context mContext;
    private final ArrayList<String> mPurchases = new ArrayList<>();

    public StandInBillingService(Context context) {
        mContext = context;
    }

    public void recordPurchase(String sku) {
        mPurchases.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle purchases = new Bundle();
        purchases.putInt("RESPONSE_CODE", RESULT_OK);
        purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(mPurchases));
        return purchases;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle buy = new Bundle();
        buy.putInt("RESPONSE_CODE", RESULT_OK);
        buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0,
                new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                        .putExtra("ITEM_ID", sku), PendingIntent.FLAG_IMMUTABLE));
        return buy;
    }
}
