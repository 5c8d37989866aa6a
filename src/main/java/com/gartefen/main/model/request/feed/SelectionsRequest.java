/*
 * Fetches the list of selections with GET; the feed country is read only once, at construction, so
 * later changes need a new request.
 */
package com.gartefen.main.model.request.feed;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Selection;
import com.gartefen.main.storage.FilterStorage;

import java.util.List;

public class SelectionsRequest extends Request<List<Selection>> {
    public SelectionsRequest() {
        super("GET", "/beta/selection/");
        addProperty("country", FilterStorage.getFeedCountryCode());
    }
}
