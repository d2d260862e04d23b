package com.quadeza.campusmap.ux;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.quadeza.campusmap.app.map.MapBuilding;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a building's synonyms for editing, each with a swap button, which exchanges it with the text of
 * the name field, and a remove button. It edits its own copy of the synonyms.
 */
public class SynonymAdapter extends ArrayAdapter<String> {
    private List<String> mSynonyms;
    private int mSwapId;
    private int mRemoveId;
    private EditText mNameReference;

    public SynonymAdapter(Context context, int layout, int textId, int swapId, int removeId,
                          MapBuilding building) {
        this(context, layout, textId, swapId, removeId, building.hasSynonyms()
                ? new ArrayList<>(building.getSynonyms()) : new ArrayList<String>());
    }

    private SynonymAdapter(Context context, int layout, int textId, int swapId, int removeId,
                           List<String> synonyms) {
        super(context, layout, textId, synonyms);
        mSynonyms = synonyms;
        mSwapId = swapId;
        mRemoveId = removeId;
    }

    public void setNameReference(EditText nameReference) {
        mNameReference = nameReference;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.findViewById(mSwapId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mNameReference.getText().toString();
                mNameReference.setText(mSynonyms.set(position, name));
                notifyDataSetChanged();
            }
        });
        row.findViewById(mRemoveId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSynonyms.remove(position);
                notifyDataSetChanged();
            }
        });
        return row;
    }

    public void addSynonym(String synonym) {
        add(synonym);
    }

    /**
     * @return a copy of the synonyms as edited, in their order
     */
    public List<String> getSynonyms() {
        return new ArrayList<>(mSynonyms);
    }
}
