/*
 * Pages one shop's products, including hidden ones only when showHidden is true.
 */
package com.gartefen.main.model.request.feed;

import com.google.gson.JsonObject;
import com.gartefen.main.storage.FilterStorage;

public class ShopFeedRequest extends FeedRequest {
    public ShopFeedRequest(String shopId) {
        this(shopId, false);
    }

    public ShopFeedRequest(String shopId, boolean showHidden) {
        super("/beta/search/shop/");
        JsonObject paramJson = getProperties();
        paramJson.addProperty("shopId", shopId);
        paramJson.addProperty("showHidden", Boolean.valueOf(showHidden));
    }

    @Override
    public String getPropertyString() {
        // Search text and category are reread from FilterStorage each time the body is built; an
        // empty text or a category of -1 drops that key.
        filter(FilterStorage.getShopSearchText());
        filter(FilterStorage.getCategoryId());
        return super.getPropertyString();
    }
}
