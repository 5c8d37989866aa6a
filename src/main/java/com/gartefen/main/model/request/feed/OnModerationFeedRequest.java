/*
 * Lists one shop's products under review as ValeraProductId items, using a non-JSON request whose
 * offset goes at the end of the URL path.
 */
package com.gartefen.main.model.request.feed;

import com.google.gson.reflect.TypeToken;
import com.gartefen.main.model.ValeraProductId;

import java.util.List;

public class OnModerationFeedRequest extends TimeFeedRequest {
    public OnModerationFeedRequest(String id) {
        super(new TypeToken<List<ValeraProductId>>() {
        }.getType());
        setUrl("/beta/ware/on_review_for_shop/" + id + "/");
        setJson(false);
    }

    @Override
    public String getUrl() {
        // Example: id abc with mFrom 0 gives /beta/ware/on_review_for_shop/abc/0.
        return super.getUrl() + mFrom;
    }
}
