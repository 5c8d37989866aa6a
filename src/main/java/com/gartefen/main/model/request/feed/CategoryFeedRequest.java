/*
 * Best-search request fixed to one category, with size set to 8.
 */
package com.gartefen.main.model.request.feed;

public class CategoryFeedRequest extends FeedRequest {
    public CategoryFeedRequest(int categoryId) {
        setUrl("/beta/search/best");

        filter(Integer.valueOf(categoryId));

        addProperty("size", Integer.valueOf(8));
    }
}
