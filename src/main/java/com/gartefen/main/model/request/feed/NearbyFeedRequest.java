/*
 * Feed request for items near a coordinate pair. The constructor stores latitude and longitude and
 * writes them into the body as a location object of formatted strings, and update rewrites both
 * when the position changes. isSameLocation compares the stored coordinates so callers can tell
 * whether the position differs, and getPropertyString adds the stored feed country before
 * FeedRequest appends from and seed.
 */
package com.gartefen.main.model.request.feed;

import android.location.Location;

import com.google.gson.JsonObject;
import com.gartefen.main.model.SimpleLocation;
import com.gartefen.main.storage.FilterStorage;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NearbyFeedRequest extends FeedRequest {
    private double mLatitude;
    private double mLongitude;

    public NearbyFeedRequest(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public NearbyFeedRequest(SimpleLocation location) {
        this(location.latitude, location.longitude);
    }

    public NearbyFeedRequest(double latitude, double longitude) {
        super("/beta/search/nearby/");
        mLatitude = latitude;
        mLongitude = longitude;

        // Five fraction digits with '.' as the separator, so a longitude of 37.6173 becomes
        // 37.61730.
        DecimalFormat decimalFormat = new DecimalFormat("#,###.00000");
        DecimalFormatSymbols separators = new DecimalFormatSymbols(new Locale("ru", "RU"));
        separators.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(separators);

        JsonObject paramJson = getProperties();
        JsonObject latln = new JsonObject();
        latln.addProperty("lat", decimalFormat.format(latitude));
        latln.addProperty("lon", decimalFormat.format(longitude));

        paramJson.add("location", latln);
    }

    public static boolean isSameLocation(NearbyFeedRequest one, NearbyFeedRequest another) {
        // Exact double comparison; two nulls count as the same, one null does not.
        return one == another || (one != null && another != null && one.mLatitude == another.mLatitude && one.mLongitude == another.mLongitude);
    }

    @Override
    public String getPropertyString() {
        // Read at each serialization, so a changed stored country applies to the next page.
        filterCountry(FilterStorage.getFeedCountryCode());
        return super.getPropertyString();
    }

    private void location(JsonObject location) {
        JsonObject paramJson = getProperties();
        // Writes nothing when getProperties returns null.
        if (paramJson != null) {
            paramJson.add("location", location);
        }
    }

    public FeedRequest update(SimpleLocation location) {
        mLatitude = location.latitude;
        mLongitude = location.longitude;
        // Fields are set before the body is rewritten, so isSameLocation sees the new values;
        // returning this lets callers chain.
        update(mLatitude, mLongitude);
        return this;
    }

    public FeedRequest update(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        update(mLatitude, mLongitude);
        return this;
    }

    private void update(double lat, double lng) {
        DecimalFormat decimalFormat = new DecimalFormat("#,###.00000");
        DecimalFormatSymbols separators = new DecimalFormatSymbols(new Locale("ru", "RU"));
        separators.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(separators);

        JsonObject latln = new JsonObject();
        latln.addProperty("lat", decimalFormat.format(lat));
        latln.addProperty("lon", decimalFormat.format(lng));
        location(latln);
    }
}
