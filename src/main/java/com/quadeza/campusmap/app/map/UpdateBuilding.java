package com.quadeza.campusmap.app.map;

/**
 * An edited building waiting to be applied to the map, and whether it should also be shown on it.
 */
public class UpdateBuilding {
    private MapBuilding mBuilding;
    private boolean mAddToMap;

    public UpdateBuilding(MapBuilding building, boolean addToMap) {
        mBuilding = building;
        mAddToMap = addToMap;
    }

    public MapBuilding getBuilding() {
        return mBuilding;
    }

    public boolean isAddToMap() {
        return mAddToMap;
    }
}
