/*
 * Builds a request for the followers of the shop with the given id, answered by a
 * SubscribersResponse.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.SubscribersResponse;

public class SubscribersRequest extends Request {

    public SubscribersRequest(String userId) {
        super("/beta/follow/followers/", SubscribersResponse.class);
        getProperties().addProperty("shopId", userId);
    }
}
