/*
 * Obtains the billing service, either by binding to the Play Store package or from the
 * constructor, and calls the subclass's onConnect once mBillingService is set. onCreate starts
 * this, and onDestroy unbinds only when onCreate made a binding.
 */
package com.quadeza.campusmap.app.handler.monetization;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connects to the Play Store's in-app billing service; subclasses act in onConnect once it is there.
 */
public abstract class BillingHandler {
    protected Activity mActivity;
    /**
     * Null until connected, and null again after the service disconnects.
     */
    protected IInAppBillingService mBillingService;

    private ServiceConnection mServiceConnection;

    public BillingHandler(Activity activity) {
        mActivity = activity;
    }

    /**
     * With a billing service given, onCreate connects to no other.
     */
    public BillingHandler(Activity activity, IInAppBillingService billingService) {
        this(activity);
        mBillingService = billingService;
    }

    public void onCreate(Bundle savedInstanceState) {
        // With an injected service, onConnect runs synchronously inside onCreate. No binding is
        // made, so mServiceConnection stays null and onDestroy skips the unbind.
        if (mBillingService != null) {
            onConnect();
            return;
        }
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("Hegemony.BillingHandler", "Billing service connected");
                // asInterface wraps the raw binder in the billing interface that subclasses call.
                mBillingService = IInAppBillingService.Stub.asInterface(service);
                onConnect();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mBillingService = null;
            }
        };
        // setPackage makes the intent explicit, which bindService needs on newer Android versions.
        // BIND_AUTO_CREATE starts the service if it is not running.
        mActivity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending"), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void onDestroy() {
        if (mServiceConnection != null) {
            mActivity.unbindService(mServiceConnection);
        }
    }

    public abstract void onConnect();
}
