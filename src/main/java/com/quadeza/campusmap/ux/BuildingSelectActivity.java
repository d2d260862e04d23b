package com.quadeza.campusmap.ux;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.AddressHandler;
import com.quadeza.campusmap.app.handler.monetization.AdHandler;
import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.app.map.MapDatabase;
import com.quadeza.campusmap.app.map.MapUpdater;

import java.util.List;

/**
 * Building select interface. For users to select a building from a list representing all buildings in the current
 * building database and return it to the caller.
 */
public class BuildingSelectActivity extends Activity implements
        MapUpdater.MapUpdateCallback,
        MapDownloadFailureDialog.FailureDialogCallback,
        AddressHandler.AddressCallback {

    /**
     * Filled from the building_select_key extra. After a reload it is cleared, refilled and sent
     * back to the caller under building_select_updated_map.
     */
    private MapDatabase mBuildingDatabase;

    /**
     * Passed unchanged to every detail screen opened from this list. Defaults to false when the
     * extra is absent.
     */
    private boolean mAddToMap;
    /**
     * School id read from building_select_school_version_key. A reload uses it to fetch the map
     * again.
     */
    private String mSchoolId;

    private BuildingSelectAdapter mMapAdapter;
    /**
     * The launching intent doubles as the result. After a reload it also carries the updated map,
     * and onActivityResult checks for that map to decide whether a cancelled detail screen still
     * returns RESULT_OK.
     */
    private Intent mReturn;

    private AddressHandler mAddressHandler;
    private AdHandler mAdHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("Hegemony.BuildingSelect", "onCreate()");

        setContentView(R.layout.activity_building_select);

        // Instantiate monetization processes
        mAdHandler = new AdHandler(this, null);

        mAddressHandler = new AddressHandler(this, this);
        // Both handlers get the saved state so they can restore themselves. Ad display is seeded
        // from the intent only on a fresh start, just below.
        mAdHandler.onCreate(savedInstanceState);
        mAddressHandler.onCreate(savedInstanceState);

        // Retrieve ad display status; do not enable if there are restored instance states
        if (savedInstanceState == null) {
            // A missing ad extra means no ads are shown.
            mAdHandler.displayAds(getIntent().getBooleanExtra(getResources().getString(R.string.ad_handler_key),false));
        }

        // The result arrives in addressResult, which fills the school address label.
        mAddressHandler.searchByName(-1, getIntent()
                .getStringExtra(getResources().getString(R.string.building_select_school_name_key)));

        // Because the launch intent is reused, all launch extras (including
        // building_config_add_key) go back to the caller along with any result.
        mReturn = getIntent();
        mBuildingDatabase = getIntent()
            .getParcelableExtra(getResources().getString(R.string.building_select_key));

        mAddToMap = getIntent().getBooleanExtra(
                getResources().getString(R.string.building_config_add_key), false);
        mSchoolId = getIntent().getStringExtra(getResources()
                .getString(R.string.building_select_school_version_key));

        // Instantiate list management class
        ListView displayView = findViewById(R.id.building_select_list);

        // Starts with every building in the received database. The search field later replaces the
        // list.
        mMapAdapter = new BuildingSelectAdapter(this,
                R.layout.listview_building_select,
                R.id.building_select_primary_input,
                R.id.building_select_secondary_input,
                mBuildingDatabase.getBuildings());

        displayView.setAdapter(mMapAdapter);
        displayView.setOnItemClickListener(new SelectOnItemClickListener(this));

        // Set school name
        ((TextView)findViewById(R.id.building_select_school_name))
                .setText(getIntent().getStringExtra(
                        getResources().getString(R.string.building_select_school_name_key)
                ));

        // Hides the icon. The home item is still handled in onOptionsItemSelected.
        getActionBar().setDisplayShowHomeEnabled(false);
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

    /**
     * Action performed from the BuildingDetailActivity. Will export the changes made to the edited space and return them
     * upon exiting the selector.
     * @param requestCode BUILDING_CONFIG_REQUEST_CODE
     * @param resultCode RESULT_OK
     * @param data The modified building intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == getResources().getInteger(R.integer.building_config_request_code)){
            // Building was configured
            if (resultCode == RESULT_OK){
                // Merges the launch extras, plus any reloaded map, into the detail result so the
                // caller sees both the edited building and the map.
                data.fillIn(mReturn, 0);
                setResult(RESULT_OK, data);
            }
            // User requested map update action
            else if (mReturn.hasExtra(getResources().getString(R.string.building_select_updated_map))) {
                setResult(RESULT_OK, mReturn);
            }
        }
        // This screen closes after any returning child, whatever the result. Without a setResult
        // above, the caller gets RESULT_CANCELED.
        finish();   // return to parent activity
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Instantiate menu layout
        getMenuInflater().inflate(R.menu.building_select_action_bar, menu);

        // Declared final so the clear button's listener can empty it.
        final EditText searchField = menu.findItem(R.id.building_select_search_item).getActionView()
                                .findViewById(R.id.building_select_search);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters against the full database, not the list currently shown, so deleting
                // characters widens the results again.
                mMapAdapter.updateBuildingList(mBuildingDatabase.findAllBuildings(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        //Initialize clear button
        ImageButton searchClear = menu.findItem(R.id.building_select_search_item).getActionView()
                                                    .findViewById(R.id.building_select_search_clear);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which refills the list.
                searchField.setText("");
            }
        });

        //Initialize reset button
        ImageButton dataReset = menu.findItem(R.id.building_select_search_item).getActionView()
                                                .findViewById(R.id.building_select_reset);
        dataReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload asks for confirmation first.
                onReloadMap();
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        mAdHandler.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        mAdHandler.onDestroy();
    }

    /**
     * Perform a database reset for the given map
     */
    public void onReloadMap() {
        // Positive starts a fresh download. This activity is the MapUpdateCallback, so
        // onMapUpdated or onMapUpdateFailed follows.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        MapUpdater updater = new MapUpdater(BuildingSelectActivity.this,
                                BuildingSelectActivity.this, mSchoolId);

                        updater.retrieveMap(false, null);
                        break;

                    case AlertDialog.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                }
            }
        };

        new AlertDialog.Builder(this)
                .setTitle(R.string.building_select_dialog_title)
                .setMessage(R.string.building_select_dialog_message)
                .setPositiveButton(R.string.building_select_dialog_yes, onClickListener)
                .setNegativeButton(R.string.building_select_dialog_no, onClickListener)
                .show();
    }

    /**
     * Update the database content and the displayed content to those provided by the new map
     * @param buildings The new map
     */
    @Override
    public void onMapUpdated(List<MapBuilding> buildings) {
        // Clear before adding so buildings from the old map do not survive the reload.
        mBuildingDatabase.clear();
        mBuildingDatabase.addBuildings(buildings);
        mMapAdapter.updateBuildingList(buildings);

        // The result is set now, so leaving by back or home still hands the reloaded map to the
        // caller.
        setResult(RESULT_OK, mReturn.putExtra(getResources().getString(R.string.building_select_updated_map), mBuildingDatabase));
        Toast.makeText(this,
                getResources().getString(R.string.building_select_reload_success),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * If the map update fails, notify the user and offer a means of retry
     */
    @Override
    public void onMapUpdateFailed() {
        // Positive goes back through the confirmation dialog. Negative ends the app.
        new MapDownloadFailureDialog(this, this).show();
    }

    @Override
    public void onPositiveClick() {
        onReloadMap();
    }

    @Override
    public void onNegativeClick() {
        // Ends the whole application process, not just this screen.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void addressResult(boolean success, int searchId, List<String> addressMessage) {
        ((TextView)findViewById(R.id.building_select_school_address)).setText(addressMessage.get(0));
    }

    /**
     * As various ListViewAdapter structures will be used for selecting items from various pools of data, a means must
     * be supplied to each ListViewAdapter to tailor the action performed when an item is selected. This event handler
     * will perform one of various actions depending on where this class is being used within the app
     */
    private class SelectOnItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Each click opens BuildingDetailActivity with the tapped building, the current ad state
         * and mAddToMap. Its answer returns through onActivityResult under
         * building_config_request_code.
         */
        private Context mContext;

        /**
         * Constructor builds the OnItemClick handler to display/execute a given action held by the caller
         * @param context The context of the caller
         */
        public SelectOnItemClickListener(Context context) {
            mContext = context;
        }

        /**
         * Upon selection of the specified object, the handler will display/execute a given action held by the caller
         * @param parent The parent view where the element was found
         * @param view The root view for this position
         * @param position The position of the selected item within the data set
         * @param id The row id of the selected item
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Open the detail view for the selected building
            startActivityForResult(new Intent(mContext, BuildingDetailActivity.class)
                            .putExtra(mContext.getResources().getString(R.string.ad_handler_key),
                                    mAdHandler.displayAds())
                            .putExtra(getResources().getString(R.string.building_config_key),
                                    mMapAdapter.getBuilding(position))
                            .putExtra(getResources().getString(R.string.building_config_add_key),
                                    mAddToMap),
                    getResources().getInteger(R.integer.building_config_request_code));
        }
    }
}
