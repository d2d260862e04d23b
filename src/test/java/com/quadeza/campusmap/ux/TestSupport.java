package com.quadeza.campusmap.ux;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.school.School;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared steps of the tests: waiting on the main looper, and starting the map screen on the local backend.
 */
public final class TestSupport {
    private TestSupport() {}

    /** Runs the main looper until the condition holds; fails after 20 s (the backend is down, say). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("Timed out waiting for " + what);
    }

    /** Starts the map screen and waits until the school is loaded from the backend or from its file. */
    public static ActivityController<CampusMapActivity> startMap(Intent intent) throws Exception {
        final ActivityController<CampusMapActivity> controller =
                Robolectric.buildActivity(CampusMapActivity.class, intent).setup();
        waitFor("the school to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.get().mCurrentSchool.getCurrentVersion() != School.INITIAL_VERSION
                        && controller.get().mCurrentSchool.getBuildings().hasBuildings();
            }
        });
        return controller;
    }

    public static ActivityController<CampusMapActivity> startMap() throws Exception {
        return startMap(null);
    }

    public static GoogleMap map(Activity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The labels of the markers on the map, oldest first. */
    public static List<String> markers(Activity activity) {
        ViewGroup mapView = activity.findViewById(R.id.map);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            labels.add(((TextView) mapView.getChildAt(i)).getText().toString());
        }
        return labels;
    }
}
