/*
 * Walks the building management flow: the map's manage-buildings menu starts
 * BuildingSelectActivity for a result, and a row click starts BuildingDetailActivity. Each result
 * is handed back by hand with receiveResult, then the map is paused and resumed to take it in.
 * Fields keep the last map controller and started intents, so later steps return results to the
 * right screen. runAddressRetriever runs the address searches the screens started, because
 * Robolectric only records started services. waitFor polls while loads, saves and searches finish,
 * and the sample school starts with six buildings.
 */
package com.quadeza.campusmap.ux;

import static com.quadeza.campusmap.ux.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.service.AddressRetriever;
import com.quadeza.campusmap.service.FedGeocoder;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageBuildingsTest {
    /**
     * Kept across calls, so manageBuildings reuses one map screen unless a test replaces it with a
     * new startMap.
     */
    private ActivityController<CampusMapActivity> mMap;
    /**
     * The select screen's start request, which the map needs when the test hands back the select
     * screen's result.
     */
    private ShadowActivity.IntentForResult mSelectIntent;
    private Intent mDetailIntent;

    private BuildingSelectActivity manageBuildings() throws Exception {
        if (mMap == null) {
            mMap = startMap();
        }
        // Building the select screen from the started intent gives it the map's extras, including
        // the ad state.
        shadowOf(mMap.get()).clickMenuItem(R.id.menu_manage_buildings);
        mSelectIntent = shadowOf(mMap.get()).getNextStartedActivityForResult();
        return Robolectric.buildActivity(BuildingSelectActivity.class, mSelectIntent.intent).setup().get();
    }

    private BuildingDetailActivity openRow(BuildingSelectActivity select, int position) {
        ((ListView) select.findViewById(R.id.building_select_list)).performItemClick(null, position, position);
        mDetailIntent = shadowOf(select).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(BuildingDetailActivity.class, mDetailIntent).setup().get();
    }

    /** Runs the address searches the screens started, as the host would, with the geocoder fed one address. */
    private static void runAddressRetriever(String street) {
        // Every search gets this one address, so each expected text is "1 <street>, Atlanta GA".
        Address address = new Address(Locale.US);
        address.setSubThoroughfare("1");
        address.setThoroughfare(street);
        address.setLocality("Atlanta");
        address.setAdminArea("GA");
        FedGeocoder.addresses = asList(address);
        Intent search;
        // Drains every recorded service start, running each AddressRetriever intent by creating
        // the service and delivering startCommand.
        while ((search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (search.getComponent() != null) { // the billing bind is recorded as a started service too
                Robolectric.buildService(AddressRetriever.class, search).create().startCommand(0, 1);
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(ListAdapter adapter, int position, int textId) {
        // Builds the row view straight from the adapter, so rows the list has not laid out can
        // still be read.
        return ((TextView) adapter.getView(position, null, null).findViewById(textId)).getText().toString();
    }

    @Test
    public void listShowsEveryBuildingTheSchoolAndItsAddress() throws Exception {
        final BuildingSelectActivity select = manageBuildings();
        ListAdapter rows = ((ListView) select.findViewById(R.id.building_select_list)).getAdapter();
        // Six rows. Either the primary or the secondary text can read "Building <number>", and
        // both positions are checked.
        assertEquals(6, rows.getCount());
        assertEquals("Building 104", row(rows, 5, R.id.building_select_primary_input));
        assertEquals("Building 101", row(rows, 1, R.id.building_select_secondary_input));
        assertEquals("Sample University", text(select, R.id.building_select_school_name));

        // The school's address appears only after the retriever runs and its reply reaches the
        // screen.
        runAddressRetriever("Campus Dr");
        waitFor("the school's address", () -> text(select, R.id.building_select_school_address)
                .equals("1 Campus Dr, Atlanta GA"));
    }

    @Test
    public void filterNarrowsTheListAndClearBringsAllBack() throws Exception {
        BuildingSelectActivity select = manageBuildings();
        // The search field, clear button and reset button are looked up from the decor view, which
        // spans the whole window and not only the content view.
        View bar = select.getWindow().getDecorView();
        ListAdapter rows = ((ListView) select.findViewById(R.id.building_select_list)).getAdapter();

        ((EditText) bar.findViewById(R.id.building_select_search)).setText("uNIon");
        // "uNIon" matches in any case, and the single row it leaves is shown as Student Center.
        assertEquals(1, rows.getCount());
        assertEquals("Student Center", row(rows, 0, R.id.building_select_primary_input));
        ((EditText) bar.findViewById(R.id.building_select_search)).setText("10");
        // "10" leaves five of the six buildings; clearing the search brings back all six.
        assertEquals(5, rows.getCount());
        bar.findViewById(R.id.building_select_search_clear).performClick();
        assertEquals(6, rows.getCount());
    }

    @Test
    public void resetReloadsTheBuildingsAndHandsThemToTheMap() throws Exception {
        mMap = startMap();
        // After the school file is rewritten, a fresh map start loads five buildings, and the
        // reset must bring back all six.
        rewriteSchoolFile(mMap.get(), 3, 5);
        mMap = startMap();
        final BuildingSelectActivity select = manageBuildings();
        final ListAdapter rows = ((ListView) select.findViewById(R.id.building_select_list)).getAdapter();
        assertEquals(5, rows.getCount());

        select.getWindow().getDecorView().findViewById(R.id.building_select_reset).performClick();
        // Reset asks for confirmation first, and the positive button starts the reload.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the reload", () -> rows.getCount() == 6);
        assertEquals(select.getString(R.string.building_select_reload_success), ShadowToast.getTextOfLatestToast());

        shadowOf(select).clickMenuItem(android.R.id.home);
        assertTrue(select.isFinishing());
        // Home finishes the select screen. Its result goes to the map, and pause and resume let
        // the map take the reloaded six buildings.
        shadowOf(mMap.get()).receiveResult(mSelectIntent.intent, shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        mMap.pause().resume();
        waitFor("the reloaded map", () -> mMap.get().mCurrentSchool.getBuildings().getBuildings().size() == 6);

        // The reloaded map is saved and shown once: a later load shows the school file
        final String file = select.getString(R.string.target_school_key) + select.getString(R.string.map_storage_suffix);
        waitFor("the saved reload", () -> new JSONObject(readFile(select, file))
                .getJSONArray(select.getString(R.string.map_buildings_array_key)).length() == 6);
        // The reloaded map is shown once only: after the school file is rewritten to four
        // buildings, the next resume shows four, not the saved six.
        rewriteSchoolFile(mMap.get(), 3, 4);
        mMap.pause().resume();
        waitFor("the school file's map", () -> mMap.get().mCurrentSchool.getBuildings().getBuildings().size() == 4);

        // A failed reload offers to try again
        select.onMapUpdateFailed();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(select.getString(R.string.building_select_dialog_title),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void detailShowsTheBuildingAndEditsItsSynonyms() throws Exception {
        // Row 1 is the Library, with the synonyms Books and Main Library.
        final BuildingDetailActivity detail = openRow(manageBuildings(), 1);
        assertEquals("Library", text(detail, R.id.building_config_name));
        assertEquals("101", text(detail, R.id.building_config_number));
        runAddressRetriever("Library Walk");
        waitFor("the building's address", () -> text(detail, R.id.building_config_address)
                .equals("1 Library Walk, Atlanta GA"));

        // addSynonym is passed no view and opens a dialog with a text input.
        detail.addSynonym(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.building_config_dialog_input)).setText("Stacks");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ListView synonyms = detail.findViewById(R.id.building_config_synonyms);
        SynonymAdapter adapter = (SynonymAdapter) synonyms.getAdapter();
        assertEquals(asList("Books", "Main Library", "Stacks"), adapter.getSynonyms());

        // Swapping Books makes it the name and puts Library first in the list: [Library, Main
        // Library, Stacks]. Removing position 1 then drops Main Library.
        adapter.getView(0, null, synonyms).findViewById(R.id.building_config_synonym_swap).performClick();
        assertEquals("Books", text(detail, R.id.building_config_name));
        adapter.getView(1, null, synonyms).findViewById(R.id.building_config_synonym_remove).performClick();
        assertEquals(asList("Library", "Stacks"), adapter.getSynonyms());

        // Reload replaces the local edits with the backend's copy, so the name and both original
        // synonyms come back and Stacks is gone.
        shadowOf(detail).clickMenuItem(R.id.building_config_menu_reload);
        waitFor("the reloaded building", () -> text(detail, R.id.building_config_name).equals("Library"));
        assertEquals(detail.getString(R.string.building_config_reload_success), ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Books", "Main Library"),
                ((SynonymAdapter) synonyms.getAdapter()).getSynonyms());

        // A building the backend doesn't know fails to reload
        MapBuilding unknown = new MapBuilding(33.75, -84.38, "Gym", "9", false, new ArrayList<String>());
        unknown.setId("NoSuchBldg");
        final BuildingDetailActivity failing = Robolectric.buildActivity(BuildingDetailActivity.class, new Intent()
                .putExtra(detail.getString(R.string.building_config_key), unknown)).setup().get();
        shadowOf(failing).clickMenuItem(R.id.building_config_menu_reload);
        waitFor("the failure dialog", () -> failing.getString(R.string.building_config_update_failure_title)
                .equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
    }

    @Test
    public void submitWithoutAnEditReturnsNothingButKeepsTheAddFlag() throws Exception {
        BuildingSelectActivity select = manageBuildings();
        ((ListView) select.findViewById(R.id.building_select_list)).performItemClick(null, 0, 0);
        // The test adds the add flag to the detail intent itself before the detail screen is
        // built.
        Intent intent = shadowOf(select).getNextStartedActivityForResult().intent
                .putExtra(select.getString(R.string.building_config_add_key), true);
        BuildingDetailActivity unchanged = Robolectric.buildActivity(BuildingDetailActivity.class, intent).setup().get();
        shadowOf(unchanged).clickMenuItem(R.id.building_config_menu_submit);

        // Submitting with no edit returns canceled with no building, yet the add flag still comes
        // back.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());
        Intent result = shadowOf(unchanged).getResultIntent();
        assertFalse(result.hasExtra(unchanged.getString(R.string.building_config_key)));
        assertTrue(result.getBooleanExtra(unchanged.getString(R.string.building_config_add_key), false));
    }

    @Test
    public void submittedEditsReachTheMapItsFilesAndMarkers() throws Exception {
        BuildingSelectActivity select = manageBuildings();
        BuildingDetailActivity detail = openRow(select, 3);
        ((EditText) detail.findViewById(R.id.building_config_name)).setText("Science Center");
        // The edit to row 3, building 103, goes back to the select screen, which finishes and
        // passes it on to the map.
        shadowOf(detail).clickMenuItem(R.id.building_config_menu_submit);
        shadowOf(select).receiveResult(mDetailIntent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(select.isFinishing());


        shadowOf(mMap.get()).receiveResult(mSelectIntent.intent, shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        final CampusMapActivity edited = mMap.pause().resume().get();
        // The school file's name comes from the map_storage_key preference plus the suffix. Both
        // that file and the search file must end up holding the new name.
        final String schoolFile = edited.getSharedPreferences(edited.getString(R.string.app_name), Activity.MODE_PRIVATE)
                .getString(edited.getString(R.string.map_storage_key), null) + edited.getString(R.string.map_storage_suffix);
        waitFor("the saved edit", () -> readFile(edited, schoolFile).contains("Science Center")
                && readFile(edited, edited.getString(R.string.search_file_reference)).contains("Science Center"));

        // The edit lasts: the map screen started again shows it
        mMap.pause().stop().destroy();
        mMap = startMap();
        final CampusMapActivity map = mMap.get();
        assertEquals("Science Center", map.mCurrentSchool.getBuildings().findBuilding("103").getName());
        assertEquals(0, markers(map).size());

        // Add to map shows the building as a marker
        select = manageBuildings();
        detail = openRow(select, 0);
        // Add to map sends row 0 back through both screens. After resume there is one marker whose
        // text is the name, a newline and "Building 105".
        shadowOf(detail).clickMenuItem(R.id.building_config_menu_add);
        shadowOf(select).receiveResult(mDetailIntent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(map).receiveResult(mSelectIntent.intent, shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        mMap.pause().resume();
        waitFor("the marker", () -> markers(map).equals(asList("Arts Building\nBuilding 105")));
    }
}
