package com.quadeza.campusmap.ux;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.AddressHandler;
import com.quadeza.campusmap.app.handler.monetization.AdHandler;
import com.quadeza.campusmap.app.map.BuildingUpdater;
import com.quadeza.campusmap.app.map.MapBuilding;

import java.util.List;

/**
 * Activity used to configure buildings, either by modifying an existing
 * building or by creating a new one.
 * 
 */
public class BuildingDetailActivity extends Activity
    implements BuildingUpdater.BuildingUpdateCallback, AddressHandler.AddressCallback {

    // Building used as a base to aid in UI generation
    private MapBuilding mSourceBuilding;
    // Building under construction by this Activity
    private MapBuilding.BuildingBuilder mTargetBuilding;
    // List adapter to handle synonym inputs
    private SynonymAdapter mSynonymAdapter;
    // Handler instantiate ad creation for this Activity
    private AdHandler mAdHandler;
    // Handler used for lookup of addresses
    private AddressHandler mAddressHandler;

    /**
     * The Intent must carry a MapBuilding under building_config_key; everything below reads
     * mSourceBuilding.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("Hegemony.BuildingDetail", "onCreate()");

        // Set the activity view
        setContentView(R.layout.activity_building_config);

        // Instantiate the ad handler
        mAdHandler = new AdHandler(this, null);
        mAdHandler.onCreate(savedInstanceState);

        // Display ads properly
        mAdHandler.displayAds(getIntent().getBooleanExtra(
            getResources().getString(R.string.ad_handler_key), false));

        // The handler is created and given onCreate before searchByLocation below uses it. onStart
        // and onStop forward to it as well.
        mAddressHandler = new AddressHandler(this, this);
        mAddressHandler.onCreate(savedInstanceState);

        // Retrieve the source data for this activity, and load it
        mSourceBuilding = getIntent().getParcelableExtra(
            getResources().getString(R.string.building_config_key));

        // This also creates mTargetBuilding and the synonym adapter, which the menu actions depend
        // on.
        loadFromSource(mSourceBuilding);
        // Search ID 0 is not checked when the reply arrives; addressResult shows whatever text
        // comes back.
        mAddressHandler.searchByLocation(0, mSourceBuilding.getLatLng());

        // Hide the home icon in the action bar
        getActionBar().setDisplayShowHomeEnabled(false);

        // Set the title of this activity
        if (mSourceBuilding.hasName()) {
            getActionBar().setTitle(mSourceBuilding.getName());
        } else {
            getActionBar().setTitle(R.string.app_name);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAddressHandler.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAddressHandler.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This activity has its own menu handler
        this.getMenuInflater().inflate(R.menu.building_config_action_bar, menu);
        Log.v("Hegemony.BuildingDetail", "Building config menu created");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Close the activity without returning a result
            Log.v("Hegemony.BuildingDetail", "Building config menu back button selected");
            finish();
            return true;
        case R.id.building_config_menu_reload:
            // Reload the source building
            Log.v("Hegemony.BuildingDetail", "Building config menu reload button selected");
            // The reload result goes to onBuildingUpdated, which rebuilds the builder and the
            // adapter, discarding name and synonym edits that have not been returned.
            updateBuilding();
            return true;
        case R.id.building_config_menu_add:
            // Return the building and mark it to be added to the map
            Log.v("Hegemony.BuildingDetail", "Building config menu add button selected");
            // The UI must be copied into mTargetBuilding before onComplete, which reads only the
            // builder; otherwise edits would not be returned.
            updateTargetBuilding();
            onComplete(true);
            return true;
        case R.id.building_config_menu_submit:
            // Return the building without adding it to the map
            Log.v("Hegemony.BuildingDetail", "Building config menu submit button selected");
            updateTargetBuilding();
            onComplete(false);
            return true;
        default:
            // In case something goes wrong
            Log.e("Hegemony.BuildingDetail", "Unknown building config menu item selected");
            return false;
        }
    }

    /**
     * Refreshes display information for this activity from the given input
     * MapBuilding, including the building number and name, as well as
     * all associated synonyms.
     *
     * @param loadBuilding
     *            the MapBuilding to load
     */
    private void loadFromSource(MapBuilding loadBuilding) {
        // Instantiate the builder used to construct the final building
        mTargetBuilding = MapBuilding.BuildingBuilder.getBuilder(loadBuilding);

        // Display the Building name
        ((EditText) findViewById(R.id.building_config_name)).setText(loadBuilding.getName());
        // Display the Building number
        ((TextView) findViewById(R.id.building_config_number)).setText(loadBuilding.getNumber());

        // A new adapter is built on every load, so the synonym list always reflects loadBuilding
        // rather than earlier edits.
        mSynonymAdapter = new SynonymAdapter(this, R.layout.listview_building_config,
            R.id.building_config_synonym_text, R.id.building_config_synonym_swap,
            R.id.building_config_synonym_remove, loadBuilding);
        // Create a reference to the parent EditText to ensure proper editing
        mSynonymAdapter.setNameReference((EditText) findViewById(R.id.building_config_name));

        // Finally insert the populated SynonymAdapter
        ((ListView) findViewById(R.id.building_config_synonyms)).setAdapter(mSynonymAdapter);

    }

    /**
     * Public with a single View argument, the form a view click handler takes.
     */
    public void addSynonym(View view) {

        final AlertDialog.Builder synonymDialog = new AlertDialog.Builder(this);
        // Get the dialog layout associated with this operation and make it available to the user
        final View buildingConfigView = getLayoutInflater().inflate(
            R.layout.view_building_config_dialog, null);

        // This field is used to acquire the user's input
        final EditText buildingConfigInput = buildingConfigView
            .findViewById(R.id.building_config_dialog_input);

        // Respond to the selector's buttons accordingly
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                // If the OK button was clicked, add the synonym and hide the keyboard
                case DialogInterface.BUTTON_POSITIVE:

                    // The text is added exactly as typed, including empty or duplicate entries.
                    mSynonymAdapter.addSynonym(buildingConfigInput.getText().toString());

                    // The keyboard is hidden only after OK; Cancel just closes the dialog.
                    InputMethodManager inputMethodManager = (InputMethodManager) BuildingDetailActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                        buildingConfigInput.getWindowToken(), 0);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
                    // Take no action otherwise
                    break;
                }

                // Both buttons end by dismissing the dialog.
                dialog.dismiss();
            }

        };

        // Build the actual dialog that we intend to show
        synonymDialog.setTitle(R.string.building_config_synonym_dialog_title);
        synonymDialog.setView(buildingConfigView);
        synonymDialog.setNegativeButton(android.R.string.cancel, clickListener);
        synonymDialog.setPositiveButton(android.R.string.ok, clickListener);
        synonymDialog.show();

    }

    /**
     * Requests an update of the source building by its ID.
     */
    private void updateBuilding() {
        // The outcome arrives through onBuildingUpdated or onBuildingUpdateFailed.
        new BuildingUpdater(this, this).updateBuilding(mSourceBuilding.getId());

    }

    @Override
    public void onBuildingUpdated(MapBuilding building) {
        // If the update was successful, reload the source building
        this.loadFromSource(building);
        Toast.makeText(this, getResources().getString(R.string.building_config_reload_success),
            Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBuildingUpdateFailed() {
        // Show a dialog showing a persistent failure; not much can be done
        new AlertDialog.Builder(this)
            .setTitle(R.string.building_config_update_failure_title)
            .setMessage(R.string.building_config_update_failure_message)
            .setPositiveButton(R.string.building_config_update_failure_okay,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            break;
                        default:
                            break;
                        }

                    }
                }).show();

    }

    /**
     * Updates the target building with the data most present in the user
     * interface, and copies that data over to the target building. Remember that
     * the returned result is taken from the target building, updated here.
     */
    private void updateTargetBuilding() {
        // Update the building with the name contained within the name EditText
        // field
        mTargetBuilding.setName(((EditText) findViewById(R.id.building_config_name)).getText()
            .toString());
        // Update the building with the synonyms contained inside the synonym ListView
        mTargetBuilding.setSynonyms(mSynonymAdapter.getSynonyms());
    }

    /**
     * This method is called when the config activity finishes editing the
     * building. The altered status of the building is returned in result codes
     * and an Intent extra, specified in getString(R.string.building_config_key).
     * <p>
     * The updated building that was modified by this activity goes in the
     * specified extra, within the Intent associated with the provided result
     * code.
     *
     * @param addToMap
     *            boolean that indicates whether to add this building to the map
     */
    private void onComplete(boolean addToMap) {
        // The add flag is sticky: true if the launching Intent already had it true or addToMap is
        // true. For example, opened with add=true and then submitted (addToMap false), it stays
        // true. If the extra is absent the default is addToMap, so the result equals addToMap.
        Intent returnIntent = new Intent();
        MapBuilding returnBuilding = mTargetBuilding.getBuilding();
        // Always set the add key if it was confirmed at least once, or stayed
        // confirmed at all
        returnIntent
            .putExtra(
                getResources().getString(R.string.building_config_add_key),
                (getIntent().getBooleanExtra(
                    getResources().getString(R.string.building_config_add_key), addToMap) || addToMap));

        // If no changes were made to the building
        if ((returnBuilding.getName().equals(mSourceBuilding.getName()))
            && returnBuilding.getSynonyms().size() == mSourceBuilding.getSynonyms().size()
            && (returnBuilding.getSynonyms().equals(mSourceBuilding.getSynonyms())) && !addToMap) {
            // Return a cancelled result code
            setResult(RESULT_CANCELED, returnIntent);

            // Reached only when the name and synonyms are unchanged and add was not pressed. The
            // building number is not compared. The cancelled result still carries the add flag but
            // no building, so the caller must read the flag even on RESULT_CANCELED.
            Log.i("Hegemony.BuildingDetail", "No changes were made to the building. Exiting");
            Log.v("Hegemony.BuildingDetail", "Return building name: " + returnBuilding.getName());
            Log.v("Hegemony.BuildingDetail",
                "Return building synonym size: " + returnBuilding.getSynonyms().size());
            Log.v("Hegemony.BuildingDetail", "Source building name: " + mSourceBuilding.getName());
            Log.v("Hegemony.BuildingDetail",
                "Source building synonym size: " + mSourceBuilding.getSynonyms().size());
        } else {
            // Don't get technical if the building was changed, just return it
            Log.v("Hegemony.BuildingDetail", "Building updated:");
            Log.v("Hegemony.BuildingDetail", "Name: " + mTargetBuilding.getName());
            Log.v("Hegemony.BuildingDetail", "Number: " + mTargetBuilding.getNumber());
            Log.v("Hegemony.BuildingDetail", "Synonyms:");
            for (String synonym : mTargetBuilding.getSynonyms()) {
                Log.v("BuildingDetailActivity", synonym);
            }

            // Also return the return building
            returnIntent.putExtra(getResources().getString(R.string.building_config_key),
                returnBuilding);
            // RESULT_OK always carries both the returned building and the add flag.
            setResult(RESULT_OK, returnIntent);

            Log.i("BuildingDetail", "BuildingDetailActivity returning modified building and exiting");
        }

        // Both branches finish the activity, so every add or submit ends editing.
        finish();
    }

    /**
     * Only the first string is shown; success and searchId are not checked.
     */
    @Override
    public void addressResult(boolean success, int searchId, List<String> addressMessage) {
        ((TextView) findViewById(R.id.building_config_address)).setText(addressMessage.get(0));
    }
}
