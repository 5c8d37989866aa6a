/*
 * Pages favorites with GET as a non-JSON request, with the offset taken from the value passed to
 * updateFrom.
 */
package com.gartefen.main.model.request.feed;

public class FavoritesFeedRequest extends TimeFeedRequest {
    private static final String LIMIT = "limit";

    public FavoritesFeedRequest() {
        super("GET", "/beta/favorites");
        setJson(false);
    }

    @Override
    public String getPropertyString() {
        // Swaps size for limit on every serialization, before from and seed are added.
        getProperties().remove("size");
        addProperty(LIMIT, Integer.valueOf(PAGE_SIZE));
        return super.getPropertyString();
    }
}
