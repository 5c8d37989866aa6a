/*
 * Wraps Android's Geocoder for reverse lookup (coordinates to one Address) and forward lookup
 * (text to up to ten Addresses). Each lookup has a blocking form for worker threads and a form
 * that starts a new thread and delivers the result on the main looper. The blocking forms build a
 * fresh Geocoder on the application instance for each call, log and swallow I/O and interrupt
 * errors, and pause half a second after the lookup. The remaining static helpers turn an Address
 * into a display string and into a SimpleLocation, and getLocations maps a whole list through
 * simpleLocation.
 */
package com.gartefen.main.util;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.google.android.gms.maps.model.LatLng;
import com.gartefen.main.App;
import com.gartefen.main.model.SimpleLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xyz.truenight.utils.interfaces.Consumer;
import xyz.truenight.utils.log.Log;

public class GoogleGeocoder {

    private static final String TAG = GoogleGeocoder.class.getSimpleName();

    /************************************************************************/
    /********************* Reverse Location lookup **************************/
    /************************************************************************/
    @Nullable
    @WorkerThread
    public static Address geocode(final LatLng input) {
        // Stays null when the lookup throws or finds nothing, which is why the method is Nullable.
        Address resultAddress = null;

        Geocoder geocoder = new Geocoder(App.getInstance());
        List<Address> addresses = null;
        try {
            // Asks for at most one result, using the LatLng's latitude and longitude unchanged.
            addresses = geocoder.getFromLocation(input.latitude, input.longitude, 1);
            // The pause runs before the list is checked, so an interrupt here jumps to the catch
            // and returns null even if a match was already fetched.
            Thread.sleep(500);

            if (addresses != null && !addresses.isEmpty()) {
                resultAddress = addresses.get(0);
            }
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, e);
        }

        return resultAddress;
    }

    @UiThread
    public static void geocode(final LatLng input, final Consumer<Address> onComplete) {
        // Each call starts a new thread that runs the blocking overload above.
        new Thread(new Runnable() {
            @Override
            public void run() {

                final Address address = geocode(input);

                // Posting to the main looper makes the callback run on the UI thread; with a null
                // onComplete the lookup still runs and the result is simply dropped.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (onComplete != null) {
                            onComplete.consume(address);
                        }
                    }
                });

            }
        }).start();
    }

    /************************************************************************/
    /************************ Geolocation lookup ****************************/
    /************************************************************************/
    @WorkerThread
    public static List<Address> geocodeTen(final String address) {
        Geocoder geocoder = new Geocoder(App.getInstance());
        // Starts as an empty list, so an IOException from the lookup returns an empty list rather
        // than null.
        List<Address> addressList = new ArrayList<>();

        try {
            addressList = geocoder.getFromLocationName(address, 10);
            // Unlike the reverse lookup, the result is already assigned here, so an interrupt
            // during the pause still returns the fetched addresses.
            Thread.sleep(500);
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, e);
        }


        return addressList;
    }

    @UiThread
    public static void geocodeTen(final String address, final Consumer<List<Address>> onComplete) {
        // Same threading pattern as the reverse-lookup overload: the blocking call runs on a new
        // thread, then the result is posted to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                final List<Address> addressList = geocodeTen(address);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (onComplete != null) {
                            onComplete.consume(addressList);
                        }
                    }
                });

            }
        }).start();
    }


    /**
     * @param address that will be formatted
     * @return string like <b>Country, City, FormattedAddress</b>
     */
    public static String formatAddress(Address address) {
        // Example: country "Country", locality "Town" and first line "Line" give "Country, Town,
        // Line"; a null locality, or an index of -1 meaning no address lines, drops that part
        // together with its comma.
        return address.getCountryName() +
                (address.getLocality() != null ? ", " + address.getLocality() : "") +
                (address.getMaxAddressLineIndex() >= 0 ? ", " + address.getAddressLine(0) : "");
    }

    /**
     * @param address that will be converted to
     * @return simple location based on giving address
     */
    public static SimpleLocation simpleLocation(Address address) {
        SimpleLocation simpleLocation = new SimpleLocation();
        // line takes the combined display string, while the remaining fields copy single Address
        // values.
        simpleLocation.line = formatAddress(address);
        simpleLocation.postal = address.getPostalCode();

        simpleLocation.latitude = address.getLatitude();
        simpleLocation.longitude = address.getLongitude();
        simpleLocation.country = address.getCountryName();
        simpleLocation.countryCode = address.getCountryCode();
        simpleLocation.postal = address.getPostalCode();
        return simpleLocation;
    }

    /**
     * @param addressList containing addresses
     * @return ArrayList of simple locations
     */
    public static ArrayList<SimpleLocation> getLocations(List<Address> addressList) {
        // Keeps input order, and an empty input yields an empty list.
        ArrayList<SimpleLocation> locationList = new ArrayList<>();
        for (Address address : addressList) {
            locationList.add(simpleLocation(address));
        }
        return locationList;
    }
}
