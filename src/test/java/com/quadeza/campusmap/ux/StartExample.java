/*
 * Prints the map screen as text after a normal start. It shows the title with the school's name,
 * initials and version, one line per building with its two display lines, a parking mark and its
 * synonyms, then the camera target and any alert dialog still showing. It has no assertions, so it
 * fails only when a call throws, such as startMap timing out.
 */
package com.quadeza.campusmap.ux;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.app.map.MapBuilding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: Robolectric does the host's part. It launches the launcher activity,
 * follows the intent it starts, lets the school load from the local backend and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Following the splash screen's own started intent launches the map screen just as a real
        // start does.
        Intent next = shadowOf(splash).getNextStartedActivity();
        CampusMapActivity map = TestSupport.startMap(next).get();

        System.out.println("== " + map.getTitle() + ": " + map.mCurrentSchool.getName()
                + " (" + map.mCurrentSchool.getInitials() + "), version " + map.mCurrentSchool.getCurrentVersion());
        for (MapBuilding building : map.mCurrentSchool.getBuildings().getBuildings()) {
            MapBuilding.MapDisplay display = building.getDisplay(map);
            System.out.println("   " + display.primaryDisplay + " | " + display.secondaryDisplay
                    + (building.isParking() ? " | parking" : "") + " | synonyms " + building.getSynonyms());
        }
        LatLng target = TestSupport.map(map).getCameraPosition().target;
        System.out.println("== Map camera: " + target);
        // Only the latest dialog is printed, and only while it is showing, so a start message
        // already dismissed is left out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            AlertDialog alert = (AlertDialog) dialog;
            // Prints the neutral button's label before the positive one's, the same two buttons
            // that the start message offers.
            System.out.println("== Dialog: " + shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage()
                    + " [" + alert.getButton(DialogInterface.BUTTON_NEUTRAL).getText()
                    + "] [" + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
        }
    }
}
