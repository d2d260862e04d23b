/*
 * Runs PlayApiHandler and MapDatabaseHandler under Robolectric, with location fixes fed through
 * the shadowed LocationManager and delivered by idling the main looper. Every listener appends to
 * the shared heard list, which starts empty in each test because JUnit makes a new instance per
 * test method.
 */
package com.quadeza.campusmap.app.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.app.map.MapBuilding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PlayApiHandler's connection and fixes, and MapDatabaseHandler.findClosestParking. */
@RunWith(RobolectricTestRunner.class)
public class PlayApiHandlerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    /**
     * Listeners are expected to be told in the order they were added, and the connection to be
     * made synchronously within onStart.
     */
    @Test
    public void startConnectsAndTellsEveryListenerStopDisconnects() {
        PlayApiHandler handler = handler("play");
        handler.addListener(() -> heard.add("first"));
        handler.addListener(() -> heard.add("second"));
        assertFalse(handler.isConnected());
        handler.onStart();
        assertTrue(handler.isConnected());
        assertEquals(Arrays.asList("first", "second"), heard);
        handler.onStop();
        assertFalse(handler.isConnected());
    }

    @Test
    public void updatesAskedBeforeOrAfterConnectingReachEveryLocationListener() {
        // early asks for updates before connecting and late asks after, so both paths must deliver
        // fixes.
        PlayApiHandler early = handler("early"), late = handler("late");
        early.registerForLocationUpdates();
        early.onStart();
        late.onStart();
        late.registerForLocationUpdates();
        fix(33.753, 0);
        // Sorting drops the order across handlers, which is not asserted. Four entries mean each
        // handler's two listeners heard the one fix exactly once.
        Collections.sort(heard);
        assertEquals(Arrays.asList("early1 33.753", "early2 33.753", "late1 33.753", "late2 33.753"), heard);
        // Two seconds after the first fix, past the one-second minimum spacing, so this fix is
        // delivered and becomes the last location.
        fix(33.754, 2);
        assertEquals(33.754, early.getLastLocation().getLatitude(), 0);
    }

    @Test
    public void closestParkingIsTheNearestParkingBuilding() {
        // A non-parking building is placed exactly at the first query point, so it must be skipped
        // even at distance zero.
        MapBuilding hall = new MapBuilding(33.750, -84.380, "Hall", "1", false);
        MapDatabaseHandler database = database(hall, new MapBuilding(33.751, -84.381, "South Deck", "P1", true),
                new MapBuilding(33.760, -84.390, "North Deck", "P2", true));
        // From this point South Deck is 0.001 degrees off on each axis and North Deck 0.010, so
        // South Deck is nearest. The next query is 0.001 from North Deck and 0.008 from South
        // Deck.
        assertEquals("South Deck", database.findClosestParking(new LatLng(33.750, -84.380)).getName());
        assertEquals("North Deck", database.findClosestParking(new LatLng(33.759, -84.389)).getName());
        // With only a non-parking building there is no candidate, so the result is null.
        assertNull(database(hall).findClosestParking(new LatLng(33.750, -84.380)));
    }

    /** A created handler whose two location listeners note the name and the latitude of each fix. */
    private PlayApiHandler handler(String name) {
        PlayApiHandler handler = new PlayApiHandler(app);
        handler.onCreate(null);
        handler.addLocationListener(location -> heard.add(name + "1 " + location.getLatitude()));
        handler.addLocationListener(location -> heard.add(name + "2 " + location.getLatitude()));
        return handler;
    }

    /** A GPS fix at the second: the request takes fixes one second apart at least. */
    private void fix(double latitude, long second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        // Seconds become elapsed-realtime nanoseconds; for example, 2 gives 2000000000.
        location.setElapsedRealtimeNanos(second * 1000000000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling runs the deliveries queued on the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MapDatabaseHandler database(MapBuilding... buildings) {
        MapDatabaseHandler database = new MapDatabaseHandler(app);
        database.onCreate();
        database.generateDatabase(Arrays.asList(buildings), false);
        return database;
    }
}
