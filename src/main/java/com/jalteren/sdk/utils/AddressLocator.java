package com.jalteren.sdk.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides functionality to retrieve/translate address to specifics data like latitude/longitude
 * using device built-in services
 */

public class AddressLocator {
    /**
     * Matched as a substring of the IOException message. This separates an unavailable geocoder
     * service from other I/O failures.
     */
    private static final String SERVICE_NOT_AVAILABLE_EXCEPTION_MSG = "Service not Available";
    private static final Logger logger = LoggerFactory.getLogger(AddressLocator.class);

    private Geocoder geocoder;

    public enum AddressLocatorStatusCode {
        OK,
        GeocoderError,
        NetworkError,
        UnknownError
    }

    public static class AddressLocatorResults {
        public AddressLocatorStatusCode status;
        public List<Address> addressList;
    }

    /**
     * Written from the background thread by each lookup; only the latest result is kept.
     */
    private AddressLocatorResults addressLocatorResults;
    protected AddressLocatorListCallback addressLocatorListCallback;

    /**
     * Callback with addresses resolved by geo-locator
     */
    public interface AddressLocatorListCallback {
        void onAddressListFound(List<Address> addressList);

        void onNetworkError();

        void onGeocoderError();

        void onNoAddressFound();
    }

    /**
     * Initializes address locator service
     * @param context Context
     * @param locatorCallback Locator callback with addresses resolved by geo-locator
     */
    public AddressLocator(Context context, AddressLocatorListCallback locatorCallback) {
        // The locale is captured at construction, so later changes to the default locale do not
        // affect this geocoder.
        this.geocoder = new Geocoder(context, Locale.getDefault());
        this.addressLocatorListCallback = locatorCallback;
    }

    /**
     * Resolves address of location to get text representation
     * @param locationName Location string
     */
    public void getLocation(String locationName) {
        getLocations(locationName, 1);
    }

    /**
     * Resolves multiple locations based on address name
     * @param locationName Address name
     * @param maxResults Maximum results count
     */
    public void getLocations(String locationName, int maxResults) {

        // A null name reports onNoAddressFound synchronously on the caller's thread, and no task
        // is started.
        if (locationName == null) {
            if (addressLocatorListCallback != null)
                addressLocatorListCallback.onNoAddressFound();
        } else {
            GeocoderAsyncTask fetcher = new GeocoderAsyncTask();
            // The task reads the first argument as the name and the second as the result limit, so
            // this order is required.
            fetcher.execute(locationName, maxResults);
        }
    }

    /**
     *  Retrieves an address from the coded locations onLocationChanged
     * @param loc Address location
     */
    public void getAddress(Location loc) {

        if (loc == null) {
            if (addressLocatorListCallback != null)
                addressLocatorListCallback.onNoAddressFound();
        } else {
            GeocoderAsyncTask fetcher = new GeocoderAsyncTask();
            fetcher.execute(loc);
        }
    }

    /**
     * Retrieves an address using position coordinates
     * @param lat Latitude
     * @param lon Longitude
     */
    public void getAddress(float lat, float lon) {

        GeocoderAsyncTask fetcher = new GeocoderAsyncTask();
        // The floats are autoboxed to Float, which selects the coordinate branch of the task.
        fetcher.execute(lat, lon);
    }

    private void fixAddressThoroughfare(Address address) {

        if (address != null) {
            //fix address thoroughfare (in some rare cases it could be empty, so we use addressfirst line instead)
            if (address.getThoroughfare() == null) {
                // thoroughfare is null, so we need to fix this by type city + zip
                String addr = address.getAddressLine(0);
                // When the thoroughfare is missing, line 0 plus the postal code moves to line 1
                // and line 0 is cleared. For example, line 0 "Springfield" with postal code
                // "12345" gives line 1 "Springfield 12345". A null line 0 is concatenated as the
                // text "null".
                if (address.getPostalCode() != null) {
                    addr += " " + address.getPostalCode();
                }
                address.setAddressLine(1, addr);
                address.setAddressLine(0, "");
            }
        }
    }

    // AsyncTask Impementation to handle Geocoder fetches opposed to blocking the UI
    // We will use this to fetch geocoder data from location or from address
    // by executing with correct objects
    private class GeocoderAsyncTask extends AsyncTask<Object, Void, AddressLocatorResults> {

        @Override
        protected AddressLocatorResults doInBackground(Object... arg0) {
            // The argument types pick the lookup: (String, Integer), (Location) or (Float, Float).
            // Any other type leaves an empty list with status OK.
            Object obj = null;
            if (arg0 != null) {
                obj = arg0[0];
            }

            Address address = null;
            AddressLocatorResults results = new AddressLocatorResults();
            try {
                if (obj instanceof String) {
                    // The name lookup returns early with the geocoder's list as is, skipping the
                    // single-address wrapping below.
                    results.addressList = getLocationAddressFromString((String) obj, (Integer) arg0[1]);
                    results.status = AddressLocatorStatusCode.OK;
                    addressLocatorResults = results;
                    return results;
                } else if (obj instanceof Location) {
                    address = getAddressFromLocation((Location) obj);
                    addressLocatorResults = results;
                } else if (obj instanceof Float) {
                    address = getAddressFromLocation((Float) arg0[0], (Float) arg0[1]);
                    addressLocatorResults = results;
                }
                // Location and coordinate lookups yield at most one address. Finding none gives an
                // empty list, not null.
                results.status = AddressLocatorStatusCode.OK;
                results.addressList = new ArrayList<>();
                // if we found an address object, add it to the address list
                if (address != null) {
                    results.addressList.add(address);
                }
            }
            catch (ServiceUnavailableException e) {
                // Only these two checked exceptions are mapped to statuses. The helper methods log
                // other exceptions and swallow them.
                results.status = AddressLocatorStatusCode.GeocoderError;
            }
            catch (IOException e) {
                results.status = AddressLocatorStatusCode.NetworkError;
            }
            addressLocatorResults = results;
            return results;
        }

        @Override
        protected void onPostExecute(AddressLocatorResults result) {

            if (addressLocatorListCallback != null) {
                // A null result is reported as a network error.
                if (result == null) {
                    addressLocatorListCallback.onNetworkError();
                } else if (result.status == AddressLocatorStatusCode.OK) {
                    if (result.addressList.isEmpty()) {
                        addressLocatorListCallback.onNoAddressFound();
                    } else {
                        // Addresses are adjusted in place on the UI thread, just before they are
                        // delivered.
                        for (Address adr : result.addressList) {
                            fixAddressThoroughfare(adr);
                        }
                        addressLocatorListCallback.onAddressListFound(result.addressList);
                    }
                } else {
                    switch (result.status) {
                        case GeocoderError:
                            addressLocatorListCallback.onGeocoderError();
                            break;
                        case NetworkError:
                            addressLocatorListCallback.onNetworkError();
                            break;
                        // UnknownError, and any other status, is reported as a network error.
                        default:
                            addressLocatorListCallback.onNetworkError();
                            break;
                    }
                }
            }
        }
    }

    // Fetches a maximum of maxResults geocoder addresses
    // from a string location name
    private List<Address> getLocationAddressFromString(String name, int maxResults) throws ServiceUnavailableException, IOException {
        List<Address> addressList = new ArrayList<>();
        try {
            addressList = geocoder.getFromLocationName(name, maxResults);
        } catch (IOException ioex) {
            // An IOException whose message mentions the service becomes a
            // ServiceUnavailableException, reported as GeocoderError. Other IOExceptions are
            // rethrown and reported as NetworkError. Any other exception leaves the empty list in
            // place.
            if (ioex.getMessage() != null && ioex.getMessage().contains(SERVICE_NOT_AVAILABLE_EXCEPTION_MSG)) {
                logger.error("Something wrong with geo locator service!", ioex);
                throw new ServiceUnavailableException();
            }
            logger.error("Reverse-Geocoding IO Failed", ioex);
            throw ioex;
        } catch (Exception ex) {
            logger.error("Reverse-Geocoding Failed", ex);
        }
        // The geocoder may answer null for no match; that is reported as none found.
        return addressList != null ? addressList : new ArrayList<Address>();
    }

    // Fetches an address from a location object
    private Address getAddressFromLocation(Location loc) throws ServiceUnavailableException, IOException {
        double lat = loc.getLatitude();
        double lon = loc.getLongitude();
        return getAddressFromLocation(lat, lon);
    }

    private Address getAddressFromLocation(double lat, double lon) throws ServiceUnavailableException, IOException {
        try {
            // Only the nearest match is requested. Its coordinates are then overwritten with the
            // queried point.
            List<Address> nearAddresses = geocoder.getFromLocation(lat, lon, 1);
            if (nearAddresses != null && !nearAddresses.isEmpty()) {
                Address address = nearAddresses.get(0);
                if (address != null) {
                    address.setLatitude(lat);
                    address.setLongitude(lon);
                }
                return address;
            }
        } catch (IOException ioex) {

            if (ioex.getMessage() != null && ioex.getMessage().contains(SERVICE_NOT_AVAILABLE_EXCEPTION_MSG)) {
                logger.error("Something wrong with geo locator service!", ioex);
                throw new ServiceUnavailableException();
            }

            logger.error("Cannot resolve address. GPS or network is down", ioex);
            throw ioex;
        } catch (Exception ex) {
            // catch unforeseen exception..
            logger.error("Failed to get address from location", ex);
        }
        // Reached when nothing is found or when an unexpected exception has been logged.
        return null;
    }

    /**
     * Private marker type that routes service-unavailable failures to GeocoderError.
     */
    private class ServiceUnavailableException extends Exception {

        private static final long serialVersionUID = 1L;
    }
}
