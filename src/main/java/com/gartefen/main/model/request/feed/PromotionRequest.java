/*
 * Searches promotions of one type, sent as promotionType, with the stored feed country added each
 * time the body is built.
 */
package com.gartefen.main.model.request.feed;

import com.gartefen.main.storage.FilterStorage;

public class PromotionRequest extends FeedRequest {
    /**
     * Values meant for the type argument.
     */
    public static final String TYPE_SOON = "SOON";
    public static final String TYPE_NOW = "NOW";

    public PromotionRequest(String type) {
        super("/beta/search/promotions");
        addProperty("promotionType", type);
    }

    @Override
    public String getPropertyString() {
        filterCountry(FilterStorage.getFeedCountryCode());
        return super.getPropertyString();
    }
}
