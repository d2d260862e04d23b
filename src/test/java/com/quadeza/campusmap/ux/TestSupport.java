package com.quadeza.campusmap.ux;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.school.School;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared steps of the tests: waiting on the main looper, and starting the map screen on the local backend.
 */
public final class TestSupport {
    private TestSupport() {}

    /**
     * Runs the main looper until the condition holds, an exception counting as not yet (a file being
     * written, say); fails after 20 s (the backend is down, say).
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        Exception last = null;
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out waiting for " + what, last);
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

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String readFile(Activity activity, String name) throws Exception {
        try (FileInputStream in = activity.openFileInput(name)) {
            return new String(in.readAllBytes());
        }
    }

    /** Rewrites the school file that a first start saves with another version and its first buildings. */
    public static void rewriteSchoolFile(final Activity activity, int version, int buildings) throws Exception {
        final String name = activity.getString(R.string.target_school_key) + activity.getString(R.string.map_storage_suffix);
        waitFor("the school file", () -> new JSONObject(readFile(activity, name)) != null);
        JSONObject school = new JSONObject(readFile(activity, name));
        JSONArray all = school.getJSONArray(activity.getString(R.string.map_buildings_array_key));
        JSONArray kept = new JSONArray();
        for (int i = 0; i < buildings; i++) {
            kept.put(all.get(i));
        }
        school.put(activity.getString(R.string.map_version_key), version)
                .put(activity.getString(R.string.map_buildings_array_key), kept);
        try (FileOutputStream out = activity.openFileOutput(name, Activity.MODE_PRIVATE)) {
            out.write(school.toString().getBytes());
        }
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
