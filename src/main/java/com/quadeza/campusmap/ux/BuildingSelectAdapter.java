/*
 * Adapts a copied list of buildings to rows of a caller-given layout. Each row's two text views,
 * found by id, are filled from the building's display lines.
 */
package com.quadeza.campusmap.ux;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadeza.campusmap.app.map.MapBuilding;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists buildings with their two display lines.
 */
public class BuildingSelectAdapter extends ArrayAdapter<MapBuilding> {
    private int mPrimaryTextId;
    private int mSecondaryTextId;

    public BuildingSelectAdapter(Context context, int layout, int primaryTextId, int secondaryTextId,
                                 List<MapBuilding> buildings) {
        // Copying the list lets clear and addAll change the adapter's own list without touching
        // the caller's.
        super(context, layout, primaryTextId, new ArrayList<>(buildings));
        mPrimaryTextId = primaryTextId;
        mSecondaryTextId = secondaryTextId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Super inflates or reuses the row and puts the item's toString in the primary view. The
        // next lines overwrite that text.
        View row = super.getView(position, convertView, parent);
        MapBuilding.MapDisplay display = getItem(position).getDisplay(getContext());
        ((TextView) row.findViewById(mPrimaryTextId)).setText(display.primaryDisplay);
        ((TextView) row.findViewById(mSecondaryTextId)).setText(display.secondaryDisplay);
        return row;
    }

    /**
     * Shows these buildings instead of the current ones.
     */
    public void updateBuildingList(List<MapBuilding> buildings) {
        // Turning notification off stops clear and addAll from each refreshing the list. The
        // single notifyDataSetChanged refreshes it once and turns automatic notification back on.
        setNotifyOnChange(false);
        clear();
        addAll(buildings);
        notifyDataSetChanged();
    }

    public MapBuilding getBuilding(int position) {
        return getItem(position);
    }
}
