/*
 * Checks MapDatabase lookups and MapBuilding's parcel, JSON and equality handling on two
 * buildings: one with a name and two synonyms, one with only a number and a null name. The
 * instance initializer gives each building an id, calls onCreate and then adds both, so every test
 * starts from the same two entries in the same order. findBuilding needs a whole name, number or
 * synonym in any case, while findAllBuildings matches any part of one.
 */
package com.quadeza.campusmap.app.map;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapDatabaseTest {
    private final MapBuilding mLibrary = new MapBuilding(33.754, -84.386, "Library", "101", false,
            new ArrayList<>(asList("Books", "Main Library")));
    /**
     * Built with the five-argument constructor and a null name, so it has neither a name nor a
     * synonym list.
     */
    private final MapBuilding mNumberOnly = new MapBuilding(33.752, -84.385, null, "104", false);
    private final MapDatabase mDatabase = new MapDatabase();

    {
        // The ids are what removeBuilding looks for later, and onCreate is called before
        // addBuildings.
        mLibrary.setId("lib");
        mNumberOnly.setId("num");
        mDatabase.onCreate();
        mDatabase.addBuildings(asList(mLibrary, mNumberOnly));
    }

    /**
     * Keeps list order, so an assertion checks both which buildings matched and the order they
     * came back in.
     */
    private static List<String> numbers(List<MapBuilding> buildings) {
        List<String> numbers = new ArrayList<>();
        for (MapBuilding building : buildings) {
            numbers.add(building.getNumber());
        }
        return numbers;
    }

    @Test
    public void buildingsWithoutSynonymsOrAnIdParcelLoadAndCompare() throws Exception {
        Parcel parcel = Parcel.obtain();
        mNumberOnly.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from where writeToParcel began writing.
        parcel.setDataPosition(0);
        assertEquals("104", MapBuilding.CREATOR.createFromParcel(parcel).getNumber());

        // The JSON has no synonyms key, and the expected empty list shows that a missing key loads
        // as an empty list rather than null.
        MapBuilding loaded = new MapBuilding(new JSONObject().put(MapBuilding.LATITUDE_KEY, 33.75)
                .put(MapBuilding.LONGITUDE_KEY, -84.38).put(MapBuilding.NUMBER_KEY, "7"));
        assertEquals(asList(), loaded.getSynonyms());

        MapBuilding gym = new MapBuilding(33.75, -84.38, "Gym", "7", false);
        // Checking both directions runs equals with the null name on each side.
        assertFalse(gym.equals(mNumberOnly));
        assertFalse(mNumberOnly.equals(gym));
        assertTrue(gym.equals(new MapBuilding(33.75, -84.38, "Gym", "7", false)));
    }

    @Test
    public void findBuildingMatchesANameNumberOrSynonymWhole() {
        assertSame(mLibrary, mDatabase.findBuilding("LIBRARY"));
        assertSame(mLibrary, mDatabase.findBuilding("main library"));
        assertSame(mNumberOnly, mDatabase.findBuilding("104"));
        // "Lib" is only a prefix of "Library", so a lookup that needs a whole match gives null.
        assertNull(mDatabase.findBuilding("Lib"));
    }

    @Test
    public void findAllBuildingsMatchesAnyPartAndTheEmptyTermGivesAll() {
        assertEquals(asList("101"), numbers(mDatabase.findAllBuildings("BOOK")));
        // "10" is in both 101 and 104, so both match, in the order they were added.
        assertEquals(asList("101", "104"), numbers(mDatabase.findAllBuildings("10")));
        assertEquals(asList("101", "104"), numbers(mDatabase.findAllBuildings("")));

        // Removal goes by the id "lib" set in the initializer, not by name or number.
        mDatabase.removeBuilding("lib");
        assertEquals(asList("104"), numbers(mDatabase.findAllBuildings("")));
    }
}
