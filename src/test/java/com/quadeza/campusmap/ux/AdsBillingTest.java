/*
 * Checks the ad banner on the map, select and detail screens against a StandInBillingService whose
 * answers a test can override. start binds the store into the test application before the activity
 * is set up, so the billing check that runs at start sees that store. The check finishes
 * asynchronously, so waitAds polls until the banner's visibility, and on the map the map's bottom
 * padding, match the expected state. The ad state travels to each screen as a boolean intent extra
 * keyed by ad_handler_key and must survive recreation, even when the recreated screen's billing
 * check never completes.
 */
package com.quadeza.campusmap.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.StandInBillingService;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.TestCampusMapApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The ad banner, the billing check at start and the remove-ads purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsBillingTest {
    private static TestCampusMapApplication app() {
        return (TestCampusMapApplication) RuntimeEnvironment.getApplication();
    }

    /** Builds the map screen against the given store (null: the unpaid stand-in). */
    private static ActivityController<CampusMapActivity> start(StandInBillingService store) {
        if (store != null) {
            app().bindStore(store);
        }
        // The store is bound before setup, so the activity's start already runs against it.
        return Robolectric.buildActivity(CampusMapActivity.class).setup();
    }

    /** Waits for the banner, and on the map screen for the map's room for it, to match. */
    private static void waitAds(final Activity a, final boolean shown) throws Exception {
        // The room is 50 dp converted to pixels: at density 2.0 that is 100, and with no banner
        // the padding must be 0.
        final int room = shown ? (int) (50 * a.getResources().getDisplayMetrics().density) : 0;
        // Only the map screen gets the padding check; the other screens need only the banner
        // visible or gone.
        TestSupport.waitFor("ads shown " + shown, () ->
                a.findViewById(R.id.ad_banner).getVisibility() == (shown ? View.VISIBLE : View.GONE)
                        && (!(a instanceof CampusMapActivity) || a.findViewById(R.id.map).getPaddingBottom() == room));
    }

    private static boolean adExtra(Intent intent) {
        // A missing extra reads as false, the same as no ads.
        return intent.getBooleanExtra(app().getString(R.string.ad_handler_key), false);
    }

    @Test
    public void startCheckShowsBannerWhenUnpaid() throws Exception {
        waitAds(start(null).get(), true);
    }

    @Test
    public void unsupportedBillingHidesBanner() throws Exception {
        // A store that reports billing as unavailable must leave the banner hidden.
        waitAds(start(new StandInBillingService(app()) {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 3; // BILLING_UNAVAILABLE
            }
        }).get(), false);
    }

    @Test
    public void purchaseListDecidesTheBanner() throws Exception {
        StandInBillingService paid = new StandInBillingService(app());
        // A recorded remove_ads purchase turns up in the purchase list and hides the banner.
        paid.recordPurchase("remove_ads");
        waitAds(start(paid).get(), false);

        // A purchase list that carries only an error code leaves the banner shown.
        waitAds(start(new StandInBillingService(app()) {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle unreadable = new Bundle();
                unreadable.putInt("RESPONSE_CODE", 6); // ERROR
                return unreadable;
            }
        }).get(), true);
    }

    @Test
    public void removeAdsBuysAndHidesOnlyWhenOk() throws Exception {
        ActivityController<CampusMapActivity> controller = start(null);
        CampusMapActivity map = controller.get();
        waitAds(map, true);

        // The menu item starts the purchase through an intent sender. Its request code and the
        // ITEM_ID saved in the pending intent identify the remove_ads buy.
        shadowOf(map).clickMenuItem(R.id.menu_ads);
        ShadowActivity.IntentSenderRequest buy = shadowOf(map).getLastIntentSenderRequest();
        int code = map.getResources().getInteger(R.integer.billing_remove_ads_request_code);
        assertEquals(code, buy.requestCode);
        assertEquals("remove_ads", shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent())
                .getSavedIntent().getStringExtra("ITEM_ID"));

        // A canceled result keeps the banner, and only RESULT_OK hides it.
        map.onActivityResult(code, Activity.RESULT_CANCELED, null);
        waitAds(map, true);
        map.onActivityResult(code, Activity.RESULT_OK, new Intent());
        waitAds(map, false);

        // Hold the recreated screen's billing check: the hidden state must come back from the saved state.
        List<Runnable> held = new ArrayList<>();
        // The held runnables are never run, so the recreated screen's billing check never finishes
        // and the hidden state can only come from the saved state.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        controller.recreate();
        waitAds(controller.get(), false);
    }

    @Test
    public void adStateTravelsToEachScreenAndSurvivesRecreation() throws Exception {
        // The map starts with ads shown, and each screen opened from it must carry the extra on
        // and show the banner.
        CampusMapActivity map = TestSupport.startMap().get();
        waitAds(map, true);

        shadowOf(map).clickMenuItem(R.id.menu_feedback);
        Intent feedback = shadowOf(map).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertTrue(adExtra(feedback));

        shadowOf(map).clickMenuItem(R.id.menu_manage_buildings);
        Intent selectIntent = shadowOf(map).getNextStartedActivity();
        assertTrue(adExtra(selectIntent));
        ActivityController<BuildingSelectActivity> select =
                Robolectric.buildActivity(BuildingSelectActivity.class, selectIntent).setup();
        waitAds(select.get(), true);
        // The banner must still be shown after recreation, without the test starting a new billing
        // check.
        select.recreate();
        waitAds(select.get(), true);

        ListView list = select.get().findViewById(R.id.building_select_list);
        // Clicking the first row opens the detail screen, and its intent must carry the ad extra
        // too.
        shadowOf(list).performItemClick(0);
        Intent detailIntent = shadowOf(select.get()).getNextStartedActivity();
        assertTrue(adExtra(detailIntent));
        ActivityController<BuildingDetailActivity> detail =
                Robolectric.buildActivity(BuildingDetailActivity.class, detailIntent).setup();
        waitAds(detail.get(), true);
        detail.recreate();
        waitAds(detail.get(), true);
    }
}
