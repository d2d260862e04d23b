package com.quadeza.campusmap.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Service class that uses the Geocoder to retrieve address data from
 * an input longitude and latitude or from location names.
 *
 */
public class AddressRetriever extends IntentService {
    
    /**
     * Prefix used for the names of the extras and data keys.
     */
    public static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";
    /**
     * Result code header indicating that the search was a success.
     */
    public static final int SUCCESS_RESULT = 0;
    /**
     * Result code header indicating that the search was a failure.
     */
    public static final int FAILURE_RESULT = 1;
    /**
     * Name of the data key for the searchId int.
     */
    public static final String SEARCH_KEY = "searchId";
    /**
     * Name of the extra for this Receiver.
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    /**
     * Name of the data key to return the result from the geocoder.
     */
    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    /**
     * Name of the data used to retrieve location latitude and longitude.
     */
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    /**
     * Name of the data used to retrieve locations by name.
     */
    public static final String NAME_DATA_EXTRA = PACKAGE_NAME + ".NAME_DATA_EXTRA";
    /**
     * Name of the data used to retrieve multiple locations by name.
     */
    public static final String MULTI_SEARCH_EXTRA = PACKAGE_NAME + ".MULTI_SEARCH_EXTRA";
    /**
     * Name of the data used to retrieve locality results (not street)
     */
    public static final String LOCALITY_EXTRA = PACKAGE_NAME + ".LOCALITY_EXTRA";
    
    /**
     * Name of the address retriever thread.
     */
    private static final String NAME = AddressRetriever.class.getName();
    /**
     * Max number of addresses returned from the Geocoder.
     */
    private static final int MAX_RESULTS = 1;
    /**
     * Result receiver to pass data into.
     */
    private ResultReceiver mReceiver;
    
    /**
     * Default address retriever constructor.
     */
    public AddressRetriever() {
        // Create a default name for the thread
        this(NAME);
    }
    
    /**
     * Address retriever constructor that accepts a custom name for the thread.
     * @param name name of the thread to use
     */
    public AddressRetriever(String name) {
        super(name);
    }
    
    /**
     * Each of the four extras is checked on its own, so one Intent carrying several triggers each
     * matching search in turn. Each completed search sends its own result, and all of them share
     * the same search ID. An Intent with both LOCATION_DATA_EXTRA and LOCALITY_EXTRA gets a street
     * result and then a locality result for the same coordinates.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        Log.i("Hegemony.Address", "Address retriever intent received.");
        // Built with the device's default Locale, so returned place names follow the current
        // system language.
        Geocoder reverseLookup = new Geocoder(this, Locale.getDefault());
        
        // Get the result receiver from the broadcasted Intent extra, would
        // otherwise be impossible to pass data back
        mReceiver = intent.getParcelableExtra(RECEIVER);
        
        // If this is a name search, do this now
        if (intent.hasExtra(NAME_DATA_EXTRA)) {
            
            // On IOException the error is logged and the receiver gets the failure result.
            try {
                List<Address> lookup = reverseLookup.getFromLocationName(
                    intent.getStringExtra(NAME_DATA_EXTRA), MAX_RESULTS);
                
                // A missing SEARCH_KEY extra is reported back as search ID -1.
                this.handleResults(lookup, intent.getIntExtra(SEARCH_KEY, -1));
            } catch (IOException e) {
                Log.e("Hegemony.Address", "Network error, unable to retrieve location");
                Log.e("Hegemony.Address", e.getMessage());
                this.handleResults(null, intent.getIntExtra(SEARCH_KEY, -1));
            }
        }
        
        // If this is a latitude/longitude search, do this now
        if (intent.hasExtra(LOCATION_DATA_EXTRA)) {
            
            LatLng targetLocation = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
            
            try {
                List<Address> lookup = reverseLookup.getFromLocation(targetLocation.latitude,
                    targetLocation.longitude, MAX_RESULTS);
                
                this.handleResults(lookup, intent.getIntExtra(SEARCH_KEY, -1));
            } catch (IOException e) {
                Log.e("Hegemony.Address", "Network error, unable to retrieve location");
                Log.e("Hegemony.Address", e.getMessage());
                this.handleResults(null, intent.getIntExtra(SEARCH_KEY, -1));
            } catch (IllegalArgumentException e) {
                Log.e("Hegemony.Address", "Invalid longitude or latitude input");
                Log.e("Hegemony.Address", "Latitude: " + targetLocation.latitude);
                Log.e("Hegemony.Address", "Longitude: " + targetLocation.longitude);
            }
        }
        
        // If this is a multi name search, do this now
        if (intent.hasExtra(MULTI_SEARCH_EXTRA)) {
            try {
                // Matches are collected in query order, one per query, null for a query without
                // one. An IOException on any query abandons the whole batch and sends the failure
                // result.
                List<Address> lookup = new ArrayList<Address>();
                
                for (String queryString : intent.getStringArrayListExtra(MULTI_SEARCH_EXTRA)) {
                    List<Address> matches = reverseLookup.getFromLocationName(queryString, MAX_RESULTS);
                    lookup.add(matches == null || matches.isEmpty() ? null : matches.get(0));
                }
                
                handleResults(lookup, intent.getIntExtra(SEARCH_KEY, -1));
            } catch (IOException e) {
                Log.e("Hegemony.Address", "Network error, unable to retrieve location");
                Log.e("Hegemony.Address", e.getMessage());
                handleResults(null, intent.getIntExtra(SEARCH_KEY, -1));
            }
        }
        
        // If this is a search for a village, town, or city get this now
        if (intent.hasExtra(LOCALITY_EXTRA)) {
            try {
                // The coordinates are read from LOCATION_DATA_EXTRA; LOCALITY_EXTRA itself is only
                // checked for presence.
                LatLng targetLocation = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
                List<Address> lookup = reverseLookup.getFromLocation(targetLocation.latitude,
                    targetLocation.longitude, MAX_RESULTS);
                
                this.handleLocalityResults(lookup, intent.getIntExtra(SEARCH_KEY, -1));
            } catch (IOException e) {
                Log.e("Hegemony.Address", "Network error, unable to retrieve location");
                Log.e("Hegemony.Address", e.getMessage());
                this.handleLocalityResults(null, intent.getIntExtra(SEARCH_KEY, -1));
            }
        }
    }
    
    /**
     * Helper method that handles a List of returned Address objects, and
     * delivers a string representation of each returned address.
     * @param addresses list of addresses from the Geocoder
     * @param searchId ID of the search to deliver
     */
    public void handleResults(List<Address> addresses, int searchId) {
        
        // Delivers one string per address, in order. A result with no street name (or a null one,
        // a multi search query without a match) delivers building_address_default, and
        // SUCCESS_RESULT needs at least one address with a street name.
        ArrayList<String> returnList = new ArrayList<String>();
        StringBuilder returnVal;
        // int object that represents the returned result number
        int returnType = FAILURE_RESULT;
        
        // See if the returned results are invalid in any way
        if (addresses == null || addresses.size() == 0) {
            // If so, return a default error message
            returnList.add(getApplicationContext().getResources().getString(
                R.string.address_handler_failure_result));
            returnType = FAILURE_RESULT;
        } else for (Address result : addresses) {
            
            // Results without a street name are treated as invalid
            if (result != null && result.getThoroughfare() != null) {
                
                // SUCCESS_RESULT is set when an address has a street name.
                returnType = SUCCESS_RESULT;
                // Example: number "12", street "Main St", locality "Springfield", admin area "IL"
                // give "12 Main St, Springfield IL".
                returnVal = new StringBuilder();
                
                // This is the street number
                if (result.getSubThoroughfare() != null) {
                    returnVal.append(result.getSubThoroughfare());
                    returnVal.append(" ");
                }
                
                // This is the street name
                returnVal.append(result.getThoroughfare());
                
                // The comma is added only when something follows it. With a locality and no admin
                // area the text ends in a space, as in "Main St, Springfield ".
                if (result.getLocality() != null || result.getAdminArea() != null) {
                    returnVal.append(", ");
                    
                    // This is the city name
                    if (result.getLocality() != null) {
                        returnVal.append(result.getLocality()).append(" ");
                    }
                    
                    // This is the state location
                    if (result.getAdminArea() != null) {
                        returnVal.append(result.getAdminArea());
                    }
                }
                
                returnList.add(returnVal.toString());
            } else {
                // Otherwise, the result was invalid
                returnList.add(getApplicationContext().getResources().getString(
                    R.string.building_address_default));
            }
        }
        
        this.deliverResultToReceiver(returnType, searchId, returnList);
    }
    
    /**
     * Helper method that handles a List of returned Address objects, and
     * delivers a single string representation of the returned locality.
     * @param addresses list of addresses from the Geocoder
     * @param searchId ID of the search to deliver
     */
    public void handleLocalityResults(List<Address> addresses, int searchId) {
        
        // Always delivers exactly one string. Success needs a locality or an admin area; a country
        // name alone counts as no result.
        ArrayList<String> returnList = new ArrayList<String>();
        StringBuilder returnVal;
        // int object that represents the returned result number
        int returnType = FAILURE_RESULT;
        
        // See if the returned results are invalid in any way
        if (addresses == null || addresses.size() == 0) {
            // If so, return a default error message
            returnList.add(getApplicationContext().getResources()
                .getString(R.string.address_handler_failure_result));
        } else {
            // Only the first address is used
            Address result = addresses.get(0);
            // Example: "Springfield", "IL", "United States" give "Springfield IL United States".
            // Without a country the text keeps a trailing space.
            returnVal = new StringBuilder();
            
            if (result.getLocality() != null || result.getAdminArea() != null) {
                
                // This is the city name
                if (result.getLocality() != null) {
                    returnVal.append(result.getLocality()).append(" ");
                }
                
                // This is the state location
                if (result.getAdminArea() != null) {
                    returnVal.append(result.getAdminArea()).append(" ");
                }
                
                // This is the country name
                if (result.getCountryName() != null) {
                    returnVal.append(result.getCountryName());
                }
                
                returnList.add(returnVal.toString());
                returnType = SUCCESS_RESULT;
            } else {
                // Otherwise, the result was invalid
                returnList.add(getApplicationContext().getResources().getString(
                    R.string.building_address_default));
            }
        }
        
        this.deliverResultToReceiver(returnType, searchId, returnList);
    }
    
    /**
     * The search ID travels in the Bundle next to the strings so the receiver can match this reply
     * to its request.
     */
    private void deliverResultToReceiver(int resultCode, int searchId, ArrayList<String> message) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(RESULT_DATA_KEY, message);
        bundle.putInt(SEARCH_KEY, searchId);
        // mReceiver is the one taken from the Intent currently being handled.
        mReceiver.send(resultCode, bundle);
    }
}
