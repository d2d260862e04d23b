package com.quadeza.campusmap.app.handler;

import android.util.Log;
import android.widget.SearchView;

import com.quadeza.campusmap.app.school.School;

/**
 * Puts what the action bar's search view finds on the map: a submitted query, or a tapped suggestion.
 */
public class SearchHandler implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

    public interface SearchCallback {
        void onSearchComplete(boolean success, String query);
    }

    private School mSchool;
    private SearchCallback mCallback;

    // The text the suggestions were made for
    private String mQuery = "";

    public SearchHandler(School school, SearchCallback callback) {
        mSchool = school;
        mCallback = callback;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i("Hegemony.SearchHandler", "Search submitted: " + query);
        mCallback.onSearchComplete(mSchool.findOnMap(query), query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mQuery = newText;
        // The search view goes on to ask the suggestion provider
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    /**
     * The school's search suggestions are the provider's rows, in the same order, so the position names
     * the building.
     */
    @Override
    public boolean onSuggestionClick(int position) {
        Log.i("Hegemony.SearchHandler", "Suggestion " + position + " selected for: " + mQuery);
        mSchool.addToMap(mSchool.getSearchSuggestions(mQuery).get(position));
        mCallback.onSearchComplete(true, mQuery);
        return true;
    }
}
