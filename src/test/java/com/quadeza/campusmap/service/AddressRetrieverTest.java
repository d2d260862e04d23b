/*
 * Drives AddressRetriever's onHandleIntent directly, with FedGeocoder supplying the addresses, and
 * records every reply its ResultReceiver gets. A single search sends a LatLng under
 * LOCATION_DATA_EXTRA or LOCALITY_EXTRA together with search id 7. It expects that id back with
 * code 0 and a formatted address, or with code 1 and a string resource when no usable address is
 * found. A multi search sends a list of queries and expects one answer per query in one reply.
 */
package com.quadeza.campusmap.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressRetrieverTest {
    /**
     * setupService creates the service inside Robolectric, so its getString calls resolve the
     * app's resources.
     */
    private final AddressRetriever mService = Robolectric.setupService(AddressRetriever.class);
    /**
     * All of a test's searches add to this list in call order, so one assertion checks every
     * reply.
     */
    private final List<String> mReplies = new ArrayList<>();

    /**
     * Parts passed as null stay unset, so a test can drop the number, street, city, state or
     * country one at a time.
     */
    private static Address address(String number, String street, String city, String state, String country) {
        Address address = new Address(Locale.US);
        address.setSubThoroughfare(number);
        address.setThoroughfare(street);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setCountryName(country);
        return address;
    }

    /** Runs one search; each reply is recorded as "result code:search id:text". */
    private void search(String extra, List<Address> found) {
        // Set before each call, because the geocoder gives this list for every search until it is
        // changed.
        FedGeocoder.addresses = found;
        // The chosen extra is put first and then LOCATION_DATA_EXTRA. For a street search the
        // second put replaces the first with the same point, and a locality search carries both
        // keys.
        mService.onHandleIntent(new Intent().putExtra(extra, new LatLng(33.75, -84.38)).putExtra(
                AddressRetriever.LOCATION_DATA_EXTRA, new LatLng(33.75, -84.38)).putExtra(AddressRetriever.SEARCH_KEY, 7)
                .putExtra(AddressRetriever.RECEIVER, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Only the first string of the result list is recorded.
                        mReplies.add(resultCode + ":" + resultData.getInt(AddressRetriever.SEARCH_KEY) + ":"
                                + resultData.getStringArrayList(AddressRetriever.RESULT_DATA_KEY).get(0));
                    }
                }));
    }

    @Test
    public void streetSearchFormatsTheFirstAddressOrSaysWhyNot() {
        // Only the first address is formatted, so the second never appears. It gives "12 Main St,
        // Springfield IL", and the country "US" is left out of the street text.
        search(AddressRetriever.LOCATION_DATA_EXTRA, asList(address("12", "Main St", "Springfield", "IL", "US"),
                address("1", "Other St", null, null, null)));
        // With no house number the street stands alone, and the null state leaves a trailing
        // space: "Main St, Springfield ".
        search(AddressRetriever.LOCATION_DATA_EXTRA, asList(address(null, "Main St", "Springfield", null, null)));
        // With no street the reply is code 1 with building_address_default, while the empty list
        // further down gives code 1 with address_handler_failure_result.
        search(AddressRetriever.LOCATION_DATA_EXTRA, asList(address("12", null, "Springfield", "IL", null)));
        search(AddressRetriever.LOCATION_DATA_EXTRA, new ArrayList<Address>());

        assertEquals(asList("0:7:12 Main St, Springfield IL", "0:7:Main St, Springfield ",
                "1:7:" + mService.getString(R.string.building_address_default),
                "1:7:" + mService.getString(R.string.address_handler_failure_result)), mReplies);
    }

    @Test
    public void multiSearchAnswersEachQueryInOrder() {
        // The same intent is sent twice with no search id, so the receiver records the whole
        // result list.
        Intent intent = new Intent().putExtra(AddressRetriever.MULTI_SEARCH_EXTRA, new ArrayList<>(asList("Main", "Oak")))
                .putExtra(AddressRetriever.RECEIVER, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        mReplies.add(resultCode + ":" + resultData.getStringArrayList(AddressRetriever.RESULT_DATA_KEY));
                    }
                });
        // The geocoder ignores the query text, so this one address answers both "Main" and "Oak".
        // The null city drops out, giving "12 Main St, IL".
        FedGeocoder.addresses = asList(address("12", "Main St", null, "IL", null));
        mService.onHandleIntent(intent);
        FedGeocoder.addresses = new ArrayList<>();
        mService.onHandleIntent(intent);

        String none = mService.getString(R.string.building_address_default);
        // With nothing found, the reply is code 1 and each query gets the default text.
        assertEquals(asList("0:[12 Main St, IL, 12 Main St, IL]", "1:[" + none + ", " + none + "]"), mReplies);
    }

    @Test
    public void localitySearchFollowsTheStreetResult() {
        // A locality search replies twice: first with the street form, then with the locality form
        // "Springfield IL United States".
        search(AddressRetriever.LOCALITY_EXTRA, asList(address("12", "Main St", "Springfield", "IL", "United States")));
        // With no city or state, the street reply "12 Main St" still succeeds, but the locality
        // reply fails with code 1 even though a country is present.
        search(AddressRetriever.LOCALITY_EXTRA, asList(address("12", "Main St", null, null, "United States")));

        assertEquals(asList("0:7:12 Main St, Springfield IL", "0:7:Springfield IL United States",
                "0:7:12 Main St", "1:7:" + mService.getString(R.string.building_address_default)), mReplies);
    }
}
