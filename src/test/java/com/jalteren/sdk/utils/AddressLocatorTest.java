/*
 * Checks AddressLocator against a Robolectric shadow of Geocoder whose answers and failures are
 * set through static fields. Each locator callback is recorded as a string in calls. settle waits
 * for the expected count, and then the whole list is compared in order with the expected rewritten
 * addresses, the two error kinds or 'none'.
 */
package com.jalteren.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressLocatorTest.HostGeocoder.class)
public class AddressLocatorTest {

    /**
     * The host's geocoder: answers both of its blocking lookups with the addresses set, or fails
     * as set.
     */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static so the test can set answers for whichever Geocoder the locator makes;
         * resetGeocoder clears them before each test.
         */
        static List<Address> addresses = new ArrayList<Address>();
        static IOException failure;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
            return answer(maxResults);
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            return answer(maxResults);
        }

        /**
         * A set failure is thrown first, and a null list is returned as null. Otherwise it returns
         * a copy of the first maxResults entries: with two addresses, maxResults 5 gives both and
         * 1 gives only the first.
         */
        private static List<Address> answer(int maxResults) throws IOException {
            if (failure != null) {
                throw failure;
            }
            if (addresses == null) {
                return null;
            }
            return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
        }
    }

    @Before
    public void resetGeocoder() {
        HostGeocoder.addresses = new ArrayList<Address>();
        HostGeocoder.failure = null;
    }

    private final List<String> calls = new ArrayList<String>();
    private final AddressLocator locator = new AddressLocator(RuntimeEnvironment.getApplication(),
            new AddressLocator.AddressLocatorListCallback() {
                @Override
                public void onAddressListFound(List<Address> addressList) {
                    for (Address address : addressList) {
                        calls.add("found " + address.getAddressLine(0) + "|" + address.getAddressLine(1) + "@"
                                + address.getLatitude());
                    }
                }

                @Override
                public void onNetworkError() {
                    calls.add("network error");
                }

                @Override
                public void onGeocoderError() {
                    calls.add("geocoder error");
                }

                @Override
                public void onNoAddressFound() {
                    calls.add("none");
                }
            });

    private static void geocoderAnswers(Address... addresses) {
        HostGeocoder.addresses = Arrays.asList(addresses);
    }

    private static Address address(String line, String street, double latitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setThoroughfare(street);
        // Only an address without a street gets postal code 98101, which the first test expects
        // joined to its line.
        address.setPostalCode(street == null ? "98101" : null);
        address.setLatitude(latitude);
        return address;
    }

    /**
     * Polls until expectedCalls callbacks are recorded or 10 seconds pass, running queued
     * main-looper tasks on each pass. It returns without failing at the deadline, leaving any
     * shortfall to the next assertEquals.
     */
    private void settle(int expectedCalls) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (calls.size() < expectedCalls && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void addressesForANameAndForAPosition() throws Exception {
        geocoderAnswers(address("1 Pike St", "Pike St", 47.61), address("Seattle", null, 47.6));
        locator.getLocations("Pike", 5);
        settle(2);
        // The street address passes through, and its unset second line prints as null. 'Seattle',
        // having no street, is expected as an empty first line with 'Seattle 98101' as the second.
        assertEquals(Arrays.asList("found 1 Pike St|null@47.61", "found |Seattle 98101@47.6"), calls);

        calls.clear();
        Location position = new Location("gps");
        position.setLatitude(47.62);
        position.setLongitude(-122.35);
        locator.getAddress(position);
        settle(1);
        // Only one address is expected although two are set, and it carries the position's
        // latitude 47.62 rather than the geocoder's 47.61.
        assertEquals(Arrays.asList("found 1 Pike St|null@47.62"), calls);
    }

    @Test
    public void geocoderAndNetworkErrors() throws Exception {
        HostGeocoder.failure = new IOException("Service not Available");
        locator.getLocation("Pike");
        settle(1);
        HostGeocoder.failure = new IOException("timeout");
        locator.getAddress(47.6f, -122.3f);
        settle(2);
        // Both lookups throw IOException. The test expects the one with message 'Service not
        // Available' to be reported as a geocoder error and the 'timeout' one as a network error.
        assertEquals(Arrays.asList("geocoder error", "network error"), calls);
    }

    @Test
    public void noneFound() throws Exception {
        // A null name and a null location are each expected to give 'none'; settle(3) waits for
        // these and the empty-answer lookup together.
        locator.getLocation(null);
        locator.getAddress(null);
        geocoderAnswers();
        locator.getAddress(47.6f, -122.3f);
        settle(3);
        HostGeocoder.addresses = null;
        locator.getLocations("Nowhere", 5);
        settle(4);
        assertEquals(Arrays.asList("none", "none", "none", "none"), calls);
    }
}
