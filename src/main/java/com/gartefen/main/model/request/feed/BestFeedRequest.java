/*
 * Builds the main search feed request from filter state held in the reactive Data store. prepare
 * pulls category, query, price range, color and size attributes and sort field from Data paths and
 * applies them through FeedRequest's filter methods, then fixes the country to Russia. getUrl
 * reads the same paths to pick the nearby, interested or best endpoint, so prepare and getUrl
 * should both see the same Data state. Choosing the NEARBY sort attaches the device location and
 * drops the sort keys, while any other sort removes the location.
 */
package com.gartefen.main.model.request.feed;

import android.location.Location;

import com.google.gson.JsonObject;
import com.gartefen.main.App;
import com.gartefen.main.model.Attribute;
import com.gartefen.main.model.FeedCountry;
import com.gartefen.main.model.SortField;
import com.gartefen.main.util.helper.LocationHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import xyz.truenight.utils.Utils;

public class BestFeedRequest extends FeedRequest {
    public BestFeedRequest() {
    }

    public BestFeedRequest(int categoryId) {
        this();
        setCategoryId(categoryId);
        // Only this constructor adds strictMatchAttributes; the no-argument one leaves it out.
        addProperty("strictMatchAttributes", true);
    }

    @Override
    public void prepare() {
        filter((Integer) Data.get(Path.FEED_CATEGORY_ID));
        filter((String) Data.get(Path.FEED_QUERY));
        // The 1000000 passed as the upper fallback is the value FeedRequest treats as no upper
        // limit, so in that case it sends no costTo.
        filter(Utils.safe((Integer) Data.get(Path.FEED_PRICE_FROM)), Utils.safe((Integer) Data.get(Path.FEED_PRICE_TO), 1000000));

        filter((Attribute) Data.get(Path.FEED_FILTER_COLOR), (Attribute) Data.get(Path.FEED_FILTER_SIZE));
        // This overridden filter also adds or removes the location, besides setting the sort keys.
        filter((SortField) Data.get(Path.FEED_SORT_FIELD));
        filterCountry(FeedCountry.RUSSIA.getCode());
    }

    @Override
    public String getUrl() {
        SortField sortField = (SortField) Data.get(Path.FEED_SORT_FIELD);
        if (sortField == SortField.NEARBY) {
            return "/beta/search/nearby";
        }

        // Example: with a sort other than NEARBY, category -1 and an empty query select
        // interested, while category 3 or a non-empty query selects best.
        int categoryId = Utils.safe((Integer) Data.get(Path.FEED_CATEGORY_ID), -1);

        if (categoryId < 0) {
            String query = (String) Data.get(Path.FEED_QUERY);

            if (Utils.isEmpty(query)) {
                return "/beta/search/interested";
            }
        }

        return "/beta/search/best";
    }

    @Override
    public void reset() {
        super.reset();
    }

    public void setCategoryId(int categoryId) {
        // Negative ids are ignored and leave the earlier FEED_CATEGORY_ID in Data; the id reaches
        // the request body only when prepare reads that path back.
        if (categoryId >= 0) {
            Data.saveToCache(Integer.valueOf(categoryId), Path.FEED_CATEGORY_ID);
        }
    }

    private void removeLocation() {
        remove("location");
    }

    private void addLocation() {
        Location location = LocationHelper.getBestLocation(App.getInstance());
        // If no location is available, nothing is added.
        if (location != null) {
            // Five fraction digits with '.' as the decimal separator, so a latitude of 55.7558 is
            // sent as the string 55.75580.
            DecimalFormat decimalFormat = new DecimalFormat("#,###.00000");
            DecimalFormatSymbols separators = new DecimalFormatSymbols(new Locale("ru", "RU"));
            separators.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(separators);

            JsonObject latln = new JsonObject();
            latln.addProperty("lat", decimalFormat.format(location.getLatitude()));
            latln.addProperty("lon", decimalFormat.format(location.getLongitude()));

            addProperty("location", latln);
        }
    }

    @Override
    public void filter(SortField sortField) {
        super.filter(sortField);
        if (sortField == SortField.NEARBY) {
            addLocation();
        } else {
            removeLocation();
        }
    }
}
