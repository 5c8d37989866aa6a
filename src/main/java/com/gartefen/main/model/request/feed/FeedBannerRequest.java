/*
 * Fetches the feed promotion banner with GET, parsed as FeedBannerResponse.
 */
package com.gartefen.main.model.request.feed;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.FeedBannerResponse;

public class FeedBannerRequest extends Request {
    public FeedBannerRequest() {
        super("GET", "/beta/promotions/banner", FeedBannerResponse.class);
    }
}
