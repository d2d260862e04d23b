package com.quadeza.campusmap;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;

/**
 * The app as Robolectric hosts it in tests: the billing stand-in answers for the Play Store's service.
 */
public class TestCampusMapApplication extends CampusMapApplication {
    public StandInBillingService store;

    @Override
    public void onCreate() {
        super.onCreate();
        bindStore(new StandInBillingService(this));
    }

    public void bindStore(StandInBillingService store) {
        this.store = store;
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "StandInBillingService"), store);
    }
}
