/*
 * Tests building search. Suggestions come from the app's suggestion provider only after the map
 * has written the search file. Tapping a suggestion or submitting a query puts a marker on the map
 * and clears the query. A query with no match, or an empty one, shows a dialog instead.
 * suggestions queries the provider at the authority declared in the searchable XML, and searchView
 * walks the window's view tree to find the action bar's SearchView.
 */
package com.quadeza.campusmap.ux;

import static com.quadeza.campusmap.ux.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import com.quadeza.campusmap.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The rows the search view's suggestion provider gives for the typed text, as "line 1|line 2". */
    private static List<String> suggestions(String typed) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        XmlResourceParser searchable = app.getResources().getXml(R.xml.searchable);
        // Skips parser events until the searchable start tag, so the attribute is read from that
        // element.
        while (!"searchable".equals(searchable.getName())) {
            searchable.next();
        }
        String authority = searchable.getAttributeValue("http://schemas.android.com/apk/res/android",
                "searchSuggestAuthority");
        // Builds the same URI shape SearchManager uses for suggestions: content, the authority,
        // the suggest-query path, then the typed text as the last segment.
        Cursor cursor = app.getContentResolver().query(new Uri.Builder().scheme("content").authority(authority)
                .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendPath(typed).build(), null, null, null, null);
        // Null is kept apart from an empty list, because before the search file exists the
        // provider returns no cursor at all.
        if (cursor == null) {
            return null;
        }
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) + "|"
                    + cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
        }
        return rows;
    }

    /** The search view that the action bar shows for the menu's search item. */
    private static SearchView searchView(View view) {
        // A depth-first search that returns the first SearchView found; a view that is not a
        // ViewGroup simply ends the loop.
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void suggestionsComeFromTheSearchFileOnceTheMapHasWrittenIt() throws Exception {
        // No map has started yet, so no search file exists and the provider gives no cursor.
        assertNull(suggestions("lib"));

        startMap();
        // "LIB" matches Library, so suggestion matching ignores letter case.
        waitFor("the search file", () -> asList("Library|Building 101").equals(suggestions("LIB")));
        assertEquals(asList("Science Hall|Building 103", "Student Center|Building 102"), suggestions("sc"));
        assertEquals(asList("Building 104|Building 104"), suggestions("104"));
    }

    @Test
    public void tappingASuggestionPutsItsBuildingOnTheMap() throws Exception {
        CampusMapActivity map = startMap().get();
        SearchView search = searchView(map.getWindow().getDecorView());
        // Passing false fills the query without submitting it, so only the suggestion list reacts.
        search.setQuery("sc", false);
        AutoCompleteTextView text = search.findViewById(
                map.getResources().getIdentifier("search_src_text", "id", "android"));
        // With "sc" typed, position 1 is Student Center, the second of the two rows checked in the
        // previous test. The listener is called directly, with no parent or view.
        text.getOnItemClickListener().onItemClick(null, null, 1, 1);

        assertEquals(asList("Student Center\nBuilding 102"), markers(map));
        assertEquals("", search.getQuery().toString());
    }

    @Test
    public void submittingFindsABuildingOrSaysWhyNot() throws Exception {
        CampusMapActivity map = startMap().get();
        SearchView search = searchView(map.getWindow().getDecorView());
        // "deck n" finds North Parking Deck, so a query's words need not appear in the name's
        // order.
        search.setQuery("deck n", true);
        assertEquals(asList("North Parking Deck\nBuilding P1"), markers(map));
        assertEquals("", search.getQuery().toString());

        search.setQuery("Gym", true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message wraps the typed query between two strings, and the query is cleared after a
        // miss, just as after a hit.
        assertEquals(map.getString(R.string.no_results_found) + "Gym" + map.getString(R.string.no_results_found_2),
                shadowOf(dialog).getMessage());
        assertEquals("", search.getQuery().toString());

        // An empty submit shows its own message and leaves the marker from the first search in
        // place.
        map.mSearchHandler.onQueryTextSubmit("");
        assertEquals(map.getString(R.string.no_results_found_3),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(1, markers(map).size());
    }
}
