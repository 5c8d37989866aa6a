/*
 * Base for paged product feeds that answer with FeedResponse. It keeps a page offset and a random
 * seed, and writes them as from and seed only when getPropertyString builds the body, so the
 * latest paging values are always sent. Each constructor draws a seed and sets size to PAGE_SIZE.
 * The filter overloads add or remove body keys, and next, updateFrom, setFrom and reset move the
 * offset.
 */
package com.gartefen.main.model.request.feed;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.gartefen.main.model.Attribute;
import com.gartefen.main.model.SortField;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.FeedResponse;
import com.gartefen.main.util.library.Json;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import xyz.truenight.utils.Utils;

public abstract class FeedRequest extends Request<FeedResponse> {
    protected static final String JSON_SEED = "seed";
    protected static final String JSON_FROM = "from";
    protected static final String JSON_SIZE = "size";
    protected static final String JSON_CATEGORY_ID = "categoryId";
    protected static final String JSON_COST_FROM = "costFrom";
    protected static final String JSON_COST_TO = "costTo";
    protected static final String JSON_SORT_FIELD = "sortField";
    protected static final String JSON_SORT_ORDER = "sortOrder";
    protected static final String JSON_SEARCH_TEXT = "searchText";

    /**
     * Step used by next and updateFrom, and the default size value.
     */
    public static final int PAGE_SIZE = 20;

    protected Random mRandom = new Random();
    /**
     * Sent as seed; it is kept across pages and redrawn only by reset.
     */
    protected long mSeed;
    /**
     * Offset of the next page, sent as from; 0 means the first page.
     */
    protected long mFrom;

    protected FeedRequest() {
        mSeed = mRandom.nextLong();
        addProperty(JSON_SIZE, Integer.valueOf(PAGE_SIZE));
    }

    protected FeedRequest(String url) {
        super(url);
        mSeed = mRandom.nextLong();
        addProperty(JSON_SIZE, Integer.valueOf(PAGE_SIZE));
    }

    protected FeedRequest(String method, String url) {
        super(method, url);
        mSeed = mRandom.nextLong();
        addProperty(JSON_SIZE, Integer.valueOf(PAGE_SIZE));
    }

    protected FeedRequest(Type responseType) {
        super(responseType);
        mSeed = mRandom.nextLong();
        addProperty(JSON_SIZE, Integer.valueOf(PAGE_SIZE));
    }

    @Override
    public String getPropertyString() {
        addProperty(JSON_FROM, Long.valueOf(mFrom));
        addProperty(JSON_SEED, Long.valueOf(mSeed));
        return super.getPropertyString();
    }

    public void filter(Integer costStart, Integer costEnd) {
        // A start of 0 or an end of 1000000 counts as unbounded and removes that key, while 500
        // and 2000 send costFrom 500 and costTo 2000. Null arguments throw NullPointerException
        // when unboxed for the comparison.
        if (costStart != 0) {
            addProperty(JSON_COST_FROM, costStart);
        } else {
            remove(JSON_COST_FROM);
        }
        if (costEnd != 1000000) {
            addProperty(JSON_COST_TO, costEnd);
        } else {
            remove(JSON_COST_TO);
        }
    }

    protected void filter(String query) {
        // Removed first, so an empty query clears any text left from an earlier call.
        remove(JSON_SEARCH_TEXT);
        if (!TextUtils.isEmpty(query)) {
            addProperty(JSON_SEARCH_TEXT, query);
        }
    }

    protected void filter(Integer category) {
        remove(JSON_CATEGORY_ID);
        // Null and -1 both mean no category.
        if (category != null && category != -1) {
            addProperty(JSON_CATEGORY_ID, category);
        }
    }

    protected void filter(SortField sortField) {
        // Null and NEARBY send neither sort key; any other field sends its getField value, plus
        // sortOrder DESC or ASC from isDesc.
        remove(JSON_SORT_FIELD);
        if (sortField != null && sortField != SortField.NEARBY) {
            addProperty(JSON_SORT_FIELD, sortField.getField());
        }
        remove(JSON_SORT_ORDER);
        if (sortField != null && sortField != SortField.NEARBY) {
            addProperty(JSON_SORT_ORDER, sortField.isDesc() ? "DESC" : "ASC");
        }
    }

    public void filter(Attribute... attributes) {
        // Built anew on each call. Null attributes and ones with an empty key or empty value list
        // are skipped, so a color attribute with values red and blue yields
        // {"color":["red","blue"]}, and no usable attribute yields an empty object.
        JsonObject filters = new JsonObject();
        for (Attribute attribute : attributes) {
            if (attribute != null) {
                if (!Utils.isEmpty(attribute.getKey()) && !Utils.isEmpty(attribute.getValues())) {
                    List<String> values = new ArrayList<>();
                    for (Attribute.AttributeValue value : attribute.getValues()) {
                        values.add(value.getValue());
                    }
                    filters.add(attribute.getKey(), Json.toJsonTree(values));
                }
            }
        }
        addProperty("attributes", filters);
    }

    protected void filterCountry(String code) {
        // An empty code leaves any earlier country value in place.
        if (!TextUtils.isEmpty(code)) {
            addProperty("country", code);
        }
    }

    public void setFrom(long from) {
        mFrom = from;
    }

    public void updateFrom(long data) {
        // Ignores data and steps by PAGE_SIZE, so offsets run 0, 20, 40; TimeFeedRequest overrides
        // this to use data.
        mFrom = mFrom + PAGE_SIZE;
    }

    public void next() {
        mFrom = mFrom + PAGE_SIZE;
    }

    public void reset() {
        // Returns to the first page with a freshly drawn seed.
        mFrom = 0;
        mSeed = mRandom.nextLong();
    }

    public boolean isFirstPage() {
        return mFrom == 0;
    }
}
