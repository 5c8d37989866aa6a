/*
 * Holds search filters and looks up one filter's attributes by name.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.Filter;

import java.util.List;

import xyz.truenight.utils.Utils;

public class AttributesForSearchResponse {

    @SerializedName("filters")
    private List<Filter> filters;

    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * Scans in list order and stops at the first filter whose name matches type, so a later filter
     * with the same name is never read; returns null when none matches.
     */
    public List<Filter.Attribute> getAttributes(String type) {
        List<Filter.Attribute> attributes = null;
        for (Filter filter : filters) {
            if (Utils.equal(filter.getName(), type)) {
                attributes = filter.getAttributes();
                break;
            }
        }
        return attributes;
    }
}
