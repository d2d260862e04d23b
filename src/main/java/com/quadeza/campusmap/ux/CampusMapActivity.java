package com.quadeza.campusmap.ux;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.SearchHandler;
import com.quadeza.campusmap.app.handler.SecurityHandler;
import com.quadeza.campusmap.app.handler.StartMessageHandler;
import com.quadeza.campusmap.app.handler.monetization.AdBillingHandler;
import com.quadeza.campusmap.app.handler.monetization.AdHandler;
import com.quadeza.campusmap.app.map.MapDatabase;
import com.quadeza.campusmap.app.school.School;

/**
 * Primary activity of the Campus Map application. Provides background process links and menu
 * controls.
 */
public class CampusMapActivity extends Activity implements
        SearchHandler.SearchCallback,
        ActivityCompat.OnRequestPermissionsResultCallback {

    protected School mCurrentSchool;

    protected SearchHandler mSearchHandler;
    private SearchView mSearchView;

    protected AdHandler mAdHandler;
    protected AdBillingHandler mBillingHandler;
    protected SecurityHandler mSecurityHandler;

    /**
     * Perform initialization of the activity on first entry
     * @param savedInstanceState The state of the previous instance if recreating upon onSaveInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("Hegemony.CampusMapA", "onCreate()");

        setContentView(R.layout.activity_campus_map);

        // Initializing handlers here
        mSecurityHandler = new SecurityHandler(this);
        StartMessageHandler.initialize(this);

        // The School is built first because AdHandler and SearchHandler take it, and
        // AdBillingHandler in turn takes the AdHandler.
        mCurrentSchool = new School(this, new CampusMapOnInfoClickListener(this));
        mAdHandler = new AdHandler(this, mCurrentSchool);
        mBillingHandler = new AdBillingHandler(this, mAdHandler);
        mSearchHandler = new SearchHandler(mCurrentSchool, this);

        Log.v("Hegemony.CampusMapA", "Handlers initialized");

        /**
         * If the activity was changed, do not retrieve default state from saved state
         * Otherwise, initialize handlers within a non-override scenario
         */
        if (savedInstanceState == null || !savedInstanceState.getBoolean(getString(R.string.override_key), false)) {
            Log.v("Hegemony.CampusMapA", "Non-override call");

            // Only this branch calls onCreate on the ad, billing and school handlers. A restore
            // with override_key set to true skips all three.
            mAdHandler.onCreate(savedInstanceState);
            mBillingHandler.onCreate(savedInstanceState);

            // All persisted app state sits in one private preferences file named after app_name.
            SharedPreferences savedData = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

            // Check whether this is the first startup
            if (savedData.getBoolean(getString(R.string.first_start_key), true)) {
                // This iteration is the first time this app has ever been started on this device
                // Load from the target school
                Log.i("Hegemony.CampusMapA", "First time startup! Initializing map from target school");
                // The first start passes the target_school_key resource value. Later starts pass
                // the stored map_storage_key value, which may be null.
                mCurrentSchool.onCreate(savedInstanceState, savedData, getString(R.string.target_school_key), true);

                // The flag is cleared only after the school is created. If School.onCreate throws,
                // the next start is still treated as the first.
                savedData.edit().putBoolean(getString(R.string.first_start_key), false).apply();
            }
            else {
                mCurrentSchool.onCreate(savedInstanceState, savedData, savedData.getString(getString(R.string.map_storage_key), null), false);
            }
        }
    }

    /**
     * Triggered upon returning from an ad purchase or building management intent
     * @param requestCode The code of the called activity
     * @param resultCode The exit state of the called activity. This app expects RESULT_OK
     * @param data The returned intent holding any updated map or building
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Trigger access to remove ads button in action bar
        if (requestCode == getResources().getInteger(R.integer.billing_remove_ads_request_code)
                && resultCode == RESULT_OK) {
            // The purchase went through, so ads are hidden from now on.
            mAdHandler.displayAds(false);
        }
        if (requestCode == getResources().getInteger(R.integer.building_config_request_code) && resultCode == RESULT_OK) {
            // Building was configured, update this version of the building
            if (data.hasExtra(getResources().getString(R.string.building_select_updated_map))) {
                // The reloaded map is applied before any single building, so the building edit
                // lands on the new map.
                mCurrentSchool.bufferedDatabaseUpdate(data.getParcelableExtra(getResources().getString(R.string.building_select_updated_map)));
            }

            // The add flag is always present because BuildingSelectActivity returns its launch
            // extras. building_config_key appears only when a detail screen returned a building,
            // so a reload on its own skips this block.
            if (data.hasExtra(getResources().getString(R.string.building_config_add_key))
                    && data.hasExtra(getResources().getString(R.string.building_config_key))) {
                mCurrentSchool.bufferedBuildingUpdate(data.getParcelableExtra(getResources().getString(R.string.building_config_key)),
                        data.getBooleanExtra(getResources().getString(R.string.building_config_add_key), false));
            }
        }
    }

    /**
     * Resume the current school
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.i("Hegemony.CampusMapA", "onResume()");

        mCurrentSchool.onResume();
    }

    /**
     * Pause the current school
     */
    @Override
    protected void onPause() {
        super.onPause();

        Log.i("Hegemony.CampusMapA", "onPause()");

        mCurrentSchool.onPause();
    }

    /**
     * Store the current state of the activity to a saved bundle
     * @param savedInstanceState The location to store the described data
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Store current state of all primary handlers
        mSecurityHandler.onSaveInstanceState(savedInstanceState);
        mAdHandler.onSaveInstanceState(savedInstanceState);
        mCurrentSchool.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Release the handlers upon destruction of the activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i("Hegemony.CampusMapA", "onDestroy()");

        mAdHandler.onDestroy();
        mBillingHandler.onDestroy();
        mSecurityHandler.onDestroy();
    }

    /**
     * @param menu Menu object to hold a series of menu items
     * @return True if the menu was displayed
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Instantiate menu layout
        getMenuInflater().inflate(R.menu.campus_action_bar, menu);

        // Initialize search manager
        mSearchView = (SearchView) menu.findItem(R.id.map_search_input).getActionView();
        // Ties the search widget to this activity's searchable configuration.
        mSearchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(false);
        // 290 dp converted to pixels. At density 2.0 this is 580 px.
        mSearchView.setMaxWidth(
                (int)(290.0F * getResources().getDisplayMetrics().density));

        // Set search handler listeners
        mSearchView.setOnSuggestionListener(mSearchHandler);
        // SearchHandler handles both suggestion taps and submitted queries, then reports through
        // onSearchComplete.
        mSearchView.setOnQueryTextListener(mSearchHandler);

        Log.i("Hegemony.CampusMapA", "Action Bar Instantiated");

        return true;
    }

    /**
     * Resolves the intended function for a given activity from a selected menu item
     * @param item The item selected by the user
     * @return True if the result was successful
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){

            case R.id.map_search_input:
                // The item hosts the search view. Selecting it does nothing beyond being consumed.
                Log.e("CampusMapA", "Map search term input menu item selected");
                return true;

            case R.id.menu_clear_button:
                Log.i("Hegemony.CampusMapA", "Clear map menu item selected");
                mCurrentSchool.clearMap();
                return true;

            case R.id.menu_ads:
                Log.i("Hegemony.CampusMapA", "Remove ads menu item selected");
                mBillingHandler.removeAds();
                return true;

            case R.id.menu_manage_buildings:
                Log.i("Hegemony.CampusMapA", "Manage buildings menu item selected");
                onManageBuildings();
                return true;

            case R.id.menu_feedback:
                Log.i("Hegemony.CampusMapA", "Feedback menu item selected");
                onProvideFeedback(null);
                return true;

            default:
                Log.e("Hegemony.CampusMapA", "Unknown menu item selected");
                return false;
        }
    }

    /**
     * Handles the system-specific back key. If the map is populated, the last item is removed from it;
     * otherwise the activity is closed.
     */
    @Override
    public void onBackPressed() {
        // Back first removes items from the map one at a time. Only an empty map closes the
        // activity.
        if (mCurrentSchool.isMapPopulated()) {
            mCurrentSchool.removeLast();
        }
        else {
            // Close this application and return to the home screen
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SecurityHandler.LOCATION_REQUEST_CODE:
                // Only the location request is handled. An empty grantResults array, as from a cancelled
                // request, counts as not granted, and only the first entry is checked.
                if(grantResults.length > 0  // Check to see the permissions were granted
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCurrentSchool.locationPermissionsGranted();
                }
        }
    }

    /**
     * Open the private feedback panel to allow the user to directly leave feedback for the app developer
     * @param view Reference to the view object being clicked
     */
    public void onProvideFeedback(View view) {
        // Allow user to submit feedback concerning current version of the application
        startActivity(new Intent(this, FeedbackActivity.class)
                .putExtra(getResources().getString(R.string.ad_handler_key), mAdHandler.displayAds())
                .putExtra(getResources().getString(R.string.feedback_schoolId_key), mCurrentSchool.getId()));
    }

    /**
     * Open the building management panel and load the current pool of buildings within the map
     */
    public void onManageBuildings() {
        MapDatabase databaseCopy = mCurrentSchool.getBuildings();

        // The add flag is false here. These extras come back in the result, which onActivityResult
        // relies on.
        startActivityForResult(new Intent(this, BuildingSelectActivity.class)
                        .putExtra(getResources().getString(R.string.ad_handler_key),
                                mAdHandler.displayAds())
                        .putExtra(getResources().getString(R.string.building_select_key),
                                databaseCopy)
                        .putExtra(getResources().getString(R.string.building_select_school_name_key),
                                mCurrentSchool.getName())
                        .putExtra(getResources().getString(R.string.building_config_add_key),
                                false)
                        .putExtra(getResources().getString(R.string.building_select_school_version_key),
                                mCurrentSchool.getId()),
                getResources().getInteger(R.integer.building_config_request_code));
    }

    @Override
    public void onSearchComplete(boolean success, String query) {
        if (!success) {
            // Search result was not found, issue an alert dialog to the user
            if (query != null && !query.equals("")) {
                Log.i("Hegemony.CampusMapA", "No result found dialog created");
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.search_result))
                        .setMessage(getResources().getString(R.string.no_results_found) + query + getResources().getString(R.string.no_results_found_2))
                        .setNeutralButton(getResources().getString(android.R.string.ok), null)
                        .show();
            }
            else {
                // Empty search string
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.search_result))
                        .setMessage(getResources().getString(R.string.no_results_found_3))
                        .setNeutralButton(getResources().getString(android.R.string.ok), null)
                        .show();
            }
        }

        // The search bar is reset after every search, successful or not. The view is null until
        // the options menu has been created.
        if (mSearchView != null) {
            // Reset all search bar components
            mSearchView.setQuery("", /* Submit */ false);
            mSearchView.clearFocus();
        }
    }
}
