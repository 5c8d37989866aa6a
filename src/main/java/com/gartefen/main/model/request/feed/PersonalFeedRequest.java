/*
 * Requests the personal search feed, adding the stored feed country at every serialization so that
 * a country change reaches the next page.
 */
package com.gartefen.main.model.request.feed;

import com.gartefen.main.storage.FilterStorage;

public class PersonalFeedRequest extends FeedRequest {
    public PersonalFeedRequest() {
        super("/beta/search/personal/");
    }

    @Override
    public String getPropertyString() {
        filterCountry(FilterStorage.getFeedCountryCode());
        return super.getPropertyString();
    }
}
