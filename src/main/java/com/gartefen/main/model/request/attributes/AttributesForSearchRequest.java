/*
 * Builds the search-filter body from the current feed state. prepare reads the category, query and
 * price range from Data and sets the country. Each filter overload removes or replaces its own
 * keys, so calling prepare again overwrites the old values. The method stays POST and the
 * properties go out as a JSON body.
 */
package com.gartefen.main.model.request.attributes;

import com.google.gson.JsonObject;
import com.gartefen.main.model.Attribute;
import com.gartefen.main.model.FeedCountry;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.AttributesForSearchResponse;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;

import java.util.ArrayList;

import xyz.truenight.utils.Utils;

public class AttributesForSearchRequest extends Request<AttributesForSearchResponse> {
    /**
     * These are the property keys that the filter overloads set and remove.
     */
    protected static final String JSON_SEARCH_TEXT = "searchText";
    protected static final String JSON_COST_FROM = "costFrom";
    protected static final String JSON_COST_TO = "costTo";
    protected static final String JSON_CATEGORY_ID = "categoryId";

    public AttributesForSearchRequest() {
        super("/beta/search/filters/actual/");
    }

    /**
     * The Integer and String casts decide which filter overload runs. A missing price-to becomes
     * 1_000_000, the same value that filter drops. The country is always the RUSSIA code, not the
     * feed country.
     */
    @Override
    public void prepare() {
        filter((Integer) Data.get(Path.FEED_CATEGORY_ID));
        filter((String) Data.get(Path.FEED_QUERY));
        filter(Utils.safe((Integer) Data.get(Path.FEED_PRICE_FROM)),
                Utils.safe((Integer) Data.get(Path.FEED_PRICE_TO), 1_000_000));
        filterCountry(FeedCountry.RUSSIA.getCode());
    }

    /**
     * Both values must be non-null, since comparing them with an int unboxes them. The values are
     * sent as strings. For example, (500, 1_000_000) sets costFrom "500" and removes costTo.
     */
    protected void filter(Integer costFrom, Integer costTo) {
        if (costFrom != 0) {
            addProperty(JSON_COST_FROM, costFrom.toString());
        } else {
            remove(JSON_COST_FROM);
        }
        if (costTo != 1_000_000) {
            addProperty(JSON_COST_TO, costTo.toString());
        } else {
            remove(JSON_COST_TO);
        }
    }

    /**
     * The old text is removed first, so an empty or null query clears the search.
     */
    protected void filter(String query) {
        getProperties().remove(JSON_SEARCH_TEXT);
        if (!Utils.isEmpty(query)) {
            addProperty(JSON_SEARCH_TEXT, query);
        }
    }

    /**
     * A null or -1 category removes the key, while any other id is sent as a number.
     */
    protected void filter(Integer categoryId) {
        remove(JSON_CATEGORY_ID);
        if (categoryId != null && categoryId != -1) {
            addProperty(JSON_CATEGORY_ID, categoryId);
        }
    }

    /**
     * Each valid attribute becomes a key mapped to an array of its value strings. For example,
     * "color" with red and blue gives {"color": ["red", "blue"]}. Null attributes and those with
     * an empty key or empty values are skipped. The whole "attributes" entry is replaced, and it
     * is set even when it ends up empty.
     */
    protected void filter(Attribute... filters) {
        JsonObject filter = new JsonObject();
        for (Attribute attribute : filters) {
            if (attribute != null && !Utils.isEmpty(attribute.getKey()) && !Utils.isEmpty(attribute.getValues())) {
                ArrayList<String> values = new ArrayList<>();
                for (Attribute.AttributeValue value : attribute.getValues()) {
                    values.add(value.getValue());
                }
                filter.add(attribute.getKey(), Json.toJsonTree(values));
            }
        }
        addProperty("attributes", filter);
    }

    /**
     * An empty code leaves any earlier country in place.
     */
    protected void filterCountry(String countryCode) {
        if (!Utils.isEmpty(countryCode)) addProperty("country", countryCode);
    }
}
