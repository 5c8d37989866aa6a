/*
 * Pages the products of one selection, identified by the hashTag written into the body at
 * construction.
 */
package com.gartefen.main.model.request.feed;

import com.google.gson.JsonObject;

public class SelectionFeedRequest extends FeedRequest {
    public SelectionFeedRequest(String hashTag) {
        super("/beta/search/selection/");
        JsonObject paramJson = getProperties();
        paramJson.addProperty("hashTag", hashTag);
    }
}
