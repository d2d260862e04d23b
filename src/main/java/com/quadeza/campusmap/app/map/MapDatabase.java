package com.quadeza.campusmap.app.map;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The buildings of one school, searchable by name, number and synonym. Parcelable so that it can travel
 * to and from the building management screens.
 */
public class MapDatabase implements Parcelable {

    public static final Parcelable.Creator<MapDatabase> CREATOR = new Parcelable.Creator<MapDatabase>() {
        @Override
        public MapDatabase createFromParcel(Parcel source) {
            MapDatabase database = new MapDatabase();
            database.mBuildings = source.createTypedArrayList(MapBuilding.CREATOR);
            return database;
        }

        @Override
        public MapDatabase[] newArray(int size) {
            return new MapDatabase[size];
        }
    };

    private List<MapBuilding> mBuildings;

    /**
     * Must run before any other call, because the building list is created here.
     */
    public void onCreate() {
        mBuildings = new ArrayList<>();
    }

    public boolean hasBuildings() {
        return !mBuildings.isEmpty();
    }

    /**
     * @return a copy of the buildings, in the order they were added
     */
    public List<MapBuilding> getBuildings() {
        return new ArrayList<>(mBuildings);
    }

    public void clear() {
        mBuildings.clear();
    }

    public void addBuildings(List<MapBuilding> buildings) {
        mBuildings.addAll(buildings);
    }

    public void addBuilding(MapBuilding building) {
        mBuildings.add(building);
    }

    public void removeBuilding(String id) {
        for (int x = mBuildings.size() - 1; x >= 0; x--) {
            if (id.equals(mBuildings.get(x).getId())) {
                mBuildings.remove(x);
            }
        }
    }

    /**
     * @return the first building whose name, number or a synonym equals the term, ignoring case, or null
     */
    public MapBuilding findBuilding(String term) {
        for (MapBuilding building : mBuildings) {
            if (matches(building, term, false)) {
                return building;
            }
        }
        return null;
    }

    /**
     * @return the buildings whose name, number or a synonym contains the term, ignoring case; the empty
     * term gives all of them
     */
    public List<MapBuilding> findAllBuildings(String term) {
        List<MapBuilding> results = new ArrayList<>();
        for (MapBuilding building : mBuildings) {
            if (matches(building, term, true)) {
                results.add(building);
            }
        }
        return results;
    }

    /**
     * @return the parking building nearest to the position, or null when there is none
     */
    public MapBuilding findClosestParking(LatLng position) {
        MapBuilding closest = null;
        float closestDistance = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (MapBuilding building : mBuildings) {
            if (building.isParking()) {
                Location.distanceBetween(position.latitude, position.longitude,
                        building.getLatitude(), building.getLongitude(), distance);
                if (distance[0] < closestDistance) {
                    closestDistance = distance[0];
                    closest = building;
                }
            }
        }
        return closest;
    }

    public JSONArray getBuildingJSONArray() {
        JSONArray array = new JSONArray();
        for (MapBuilding building : mBuildings) {
            array.put(building.toJSON());
        }
        return array;
    }

    private static boolean matches(MapBuilding building, String term, boolean partial) {
        if (matches(building.getName(), term, partial) || matches(building.getNumber(), term, partial)) {
            return true;
        }
        if (building.hasSynonyms()) {
            for (String synonym : building.getSynonyms()) {
                if (matches(synonym, term, partial)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matches(String value, String term, boolean partial) {
        if (value == null) {
            return false;
        }
        return partial ? value.toLowerCase().contains(term.toLowerCase()) : value.equalsIgnoreCase(term);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mBuildings);
    }
}
