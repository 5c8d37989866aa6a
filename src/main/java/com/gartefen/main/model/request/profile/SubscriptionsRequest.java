/*
 * Builds a request to /beta/follow/following/ with JSON enabled, answered by a
 * SubscriptionsResponse.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.SubscriptionsResponse;

public class SubscriptionsRequest extends Request {

    public SubscriptionsRequest() {
        super("/beta/follow/following/", SubscriptionsResponse.class);
        setJson(true);
    }
}
