/*
 * Tests the campus map screen under Robolectric against the local backend: first and later starts,
 * the start message, failed school checks and their retries, markers from search, the info window
 * and the location permission. Most tests start through TestSupport.startMap, which returns only
 * once the school has a version and buildings. Downloads and file writes finish off the main
 * thread, so the tests poll with waitFor while the main looper idles. State carries from one
 * launch to the next in the app's shared preferences and private files. Dialogs are read back
 * through ShadowDialog, and their buttons are pressed with click, which idles the looper so the
 * handlers run.
 */
package com.quadeza.campusmap.ux;

import static com.quadeza.campusmap.ux.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.StartMessageHandler;
import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.app.school.SchoolUpdater;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /**
     * Opens the same preferences file the app uses, named by the app_name string and in private
     * mode, so a test can both seed and read the stored school key and the first-start flag.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * True if any ProgressDialog among those shown is still showing. The tests use it to prove
     * that a download's spinner was dismissed, after a success and after a failure.
     */
    private static boolean spinnerShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstStartDownloadsCentresAndSavesTheSchool() throws Exception {
        // On a fresh install the splash screen finishes and starts the map screen; its started
        // intent is handed to startMap, so the map runs exactly as the splash launched it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final CampusMapActivity map = startMap(shadowOf(splash).getNextStartedActivity()).get();

        assertTrue(splash.isFinishing());
        // The first dialog shown is the download spinner, and the next assertion proves it was
        // dismissed once the school loaded.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        assertFalse(spinnerShowing());
        assertEquals(6, map.mCurrentSchool.getBuildings().getBuildings().size());
        LatLng target = map(map).getCameraPosition().target;
        // A tolerance of 1e-9 degrees means the camera target must be the school's centre itself,
        // not merely a point near it.
        assertEquals(33.753, target.latitude, 1e-9);
        assertEquals(-84.385, target.longitude, 1e-9);
        // Saving happens after the load, so this polls until the school file holds version 3 and
        // the search file exists; a JSONException from a half-written file counts as not yet.
        waitFor("the school file and the search file", () -> new JSONObject(readFile(map, "SampleU001.json"))
                .getInt(map.getString(R.string.map_version_key)) == 3
                && map.getFileStreamPath(map.getString(R.string.search_file_reference)).exists());
        assertEquals("SampleU001", preferences(map).getString(map.getString(R.string.map_storage_key), null));
        // The default passed is true, so a missing key fails the test, just as an unflipped flag
        // would.
        assertFalse(preferences(map).getBoolean(map.getString(R.string.first_start_key), true));
    }

    @Test
    public void laterStartLoadsTheSavedSchoolAndDownloadsOnlyANewerVersion() throws Exception {
        // The first start writes the school file at version 3 with 6 buildings; the steps below
        // rewrite that file.
        CampusMapActivity first = startMap().get();

        // Same version as the server: the saved school stays, with the building it lacks
        rewriteSchoolFile(first, 3, 5);
        // Clearing the log means the wait below can only match a line written by this start, not
        // one left over from an earlier start.
        ShadowLog.clear();
        CampusMapActivity same = startMap().get();
        waitFor("the version check", () -> ShadowLog.getLogsForTag("Hegemony.School").stream()
                .anyMatch(log -> log.msg.equals("School is up to date.")));
        // Five buildings, not six, shows that the saved file was used and no download replaced it.
        assertEquals(5, same.mCurrentSchool.getBuildings().getBuildings().size());

        // An older saved version: the school downloads again and is saved
        rewriteSchoolFile(first, 2, 5);
        final CampusMapActivity older = startMap().get();
        // Six buildings means the server's copy replaced the 5-building file that was saved at
        // version 2.
        waitFor("the download", () -> older.mCurrentSchool.getBuildings().getBuildings().size() == 6);
        waitFor("the save", () -> new JSONObject(readFile(older, "SampleU001.json"))
                .getInt(older.getString(R.string.map_version_key)) == 3);
    }

    @Test
    public void startMessageShowsOnlyWhileUnexpiredWithItsButtons() throws Exception {
        CampusMapActivity map = startMap().get();
        // The start message arrives from the backend asynchronously, so the test waits until the
        // latest dialog is an AlertDialog.
        waitFor("the start message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome to the Sample University campus map!", shadowOf(dialog).getMessage());
        assertEquals("Got it", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Clears the activities started so far, so the next started activity can only come from
        // the neutral button.
        shadowOf(map).clearNextStartedActivities();
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        Intent link = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.edu/welcome", link.getDataString());

        // Without a link or accept label: the default label and no link button
        ParseObject message = new ParseObject("StartMessage");
        message.put(map.getString(R.string.startup_message), "Plain");
        // A timeout 60000 ms ahead keeps the message unexpired while the test runs.
        message.put(map.getString(R.string.startup_timeout), new Date(System.currentTimeMillis() + 60000));
        // Calling the handler directly skips the backend, and a new dialog replaces the latest
        // one.
        StartMessageHandler.onNewMessage(message);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Plain", shadowOf(dialog).getMessage());
        assertEquals(map.getString(R.string.startup_default_accept_text),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());

        // With the timeout 60000 ms in the past, no dialog is shown, so the latest dialog is still
        // the same instance.
        message.put(map.getString(R.string.startup_timeout), new Date(System.currentTimeMillis() - 60000));
        StartMessageHandler.onNewMessage(message);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // A message without a timeout does not expire
        message.remove(map.getString(R.string.startup_timeout));
        message.put(map.getString(R.string.startup_message), "No expiry");
        StartMessageHandler.onNewMessage(message);
        assertEquals("No expiry", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void failedSchoolCheckOffersRetryAndCloseAndLeavesNoSpinner() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds a later start with a school the backend does not have, so the version check fails;
        // commit writes synchronously before the activity reads it.
        preferences(app).edit().putBoolean(app.getString(R.string.first_start_key), false)
                .putString(app.getString(R.string.map_storage_key), "NoSuchSchool").commit();
        // Built directly instead of through startMap, because startMap would wait for a school
        // that never loads.
        CampusMapActivity map = Robolectric.buildActivity(CampusMapActivity.class).setup().get();

        final String title = map.getString(R.string.download_failed_title);
        waitFor("the failure dialog", () -> failureDialogs(title).size() == 1);
        assertFalse(spinnerShowing());
        // The positive button retries, and the retry fails again with a second dialog, found by
        // its title.
        click(failureDialogs(title).get(0), DialogInterface.BUTTON_POSITIVE);
        waitFor("the second failure dialog", () -> failureDialogs(title).size() == 2);
        assertFalse(spinnerShowing());
        // The negative button closes the app, and the test sees it through ShadowProcess as a
        // killed process.
        click(failureDialogs(title).get(1), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Returns the shown AlertDialogs with the given title, in the order they were shown, so index
     * 0 is the first failure and index 1 the second.
     */
    private static List<AlertDialog> failureDialogs(String title) {
        List<AlertDialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(shadowOf((AlertDialog) dialog).getTitle())) {
                dialogs.add((AlertDialog) dialog);
            }
        }
        return dialogs;
    }

    @Test
    public void failedMapDownloadRetriesAndARetryThatSucceedsLeavesNoDialog() throws Exception {
        // Drives SchoolUpdater on a plain Activity, with no map screen, so only the updater's own
        // dialogs and callbacks take part.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartMessageHandler.initialize(activity);
        // Each callback appends to this list: "failed" on a failure, the building count on a
        // success. One equality check therefore covers both the order and the counts.
        final List<Object> results = new ArrayList<>();
        SchoolUpdater updater = new SchoolUpdater(activity, new SchoolUpdater.SchoolUpdateCallback() {
            @Override
            public void onSchoolUpdated(boolean updateAvailable, int version, String name, String initials,
                                        String loadTarget, LatLng center, List<MapBuilding> buildings) {
                results.add(buildings.size());
            }

            @Override
            public void onSchoolUpdateFailed() {
                results.add("failed");
            }
        });

        // With -1 as the known version, the later check of the real school ends in a download of
        // its 6 buildings.
        updater.checkForUpdates("NoSuchSchool", -1, true);
        waitFor("the failed check", () -> results.equals(asList("failed")));
        updater.checkForUpdates("SampleU001", -1, true);
        waitFor("the download", () -> results.equals(asList("failed", 6)));
        assertFalse(spinnerShowing());

        // Calling onMapUpdateFailed directly raises the failure dialog without a failing network
        // call; its retry button must still lead to a full download.
        updater.onMapUpdateFailed();
        AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.download_failed_title), shadowOf(failure).getTitle());
        click(failure, DialogInterface.BUTTON_POSITIVE);
        waitFor("the retried download", () -> results.equals(asList("failed", 6, 6)));
        assertFalse(spinnerShowing());
    }

    @Test
    public void markersComeFromSearchAndLeaveByClearAndBack() throws Exception {
        CampusMapActivity map = startMap().get();
        // Searching "union" finds the Student Center, so matching goes beyond the name and number
        // that the marker shows.
        assertTrue(map.mCurrentSchool.findOnMap("union"));
        map.mCurrentSchool.addToMap(map.mCurrentSchool.getBuildings().findBuilding("104"));
        // Each marker's label is its two display lines joined by a newline, listed oldest first.
        assertEquals(asList("Student Center\nBuilding 102", "Building 104\nBuilding 104"), markers(map));

        shadowOf(map).clickMenuItem(R.id.menu_clear_button);
        assertEquals(0, markers(map).size());

        map.mCurrentSchool.findOnMap("Library");
        map.mCurrentSchool.findOnMap("art");
        // After Library and the result for "art" are added, the first back press removes only the
        // newest marker.
        map.onBackPressed();
        assertEquals(asList("Library\nBuilding 101"), markers(map));
        // The second back press is used by the screen, so the activity stays open; only the third
        // finishes it.
        map.onBackPressed();
        assertFalse(map.isFinishing());
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void infoWindowOpensTheBuildingDetail() throws Exception {
        CampusMapActivity map = startMap().get();
        // "Books" finds the Library, and clicking the first marker view on the map stands for a
        // tap on its info window.
        map.mCurrentSchool.findOnMap("Books");
        ((ViewGroup) map.findViewById(R.id.map)).getChildAt(0).performClick();

        ShadowActivity.IntentForResult detail = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(BuildingDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(map.getResources().getInteger(R.integer.building_config_request_code), detail.requestCode);
        MapBuilding building = detail.intent.getParcelableExtra(map.getString(R.string.building_config_key));
        assertEquals("Library", building.getName());
        // The default passed is true, so the assertion fails unless the intent states false
        // outright.
        assertFalse(detail.intent.getBooleanExtra(map.getString(R.string.building_config_add_key), true));
        assertTrue(detail.intent.hasExtra(map.getString(R.string.ad_handler_key)));
    }

    @Test
    public void locationLayerFollowsThePermission() throws Exception {
        CampusMapActivity map = Robolectric.buildActivity(CampusMapActivity.class).setup().get();
        // Without the permission, the screen asks for fine location with request code 0, and the
        // location layer stays off until the answer comes back.
        ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        GoogleMap googleMap = map(map);
        assertFalse(googleMap.isMyLocationEnabled());

        // Granting the permission in the shadow application first makes the permission state agree
        // with the granted result passed to onRequestPermissionsResult.
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.onRequestPermissionsResult(0, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(googleMap.isMyLocationEnabled());

        // Already granted: nothing is asked, and the layer shows as soon as the map is ready
        CampusMapActivity granted = Robolectric.buildActivity(CampusMapActivity.class).setup().get();
        // When the permission is already granted, no request is made.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertTrue(map(granted).isMyLocationEnabled());
    }
}
