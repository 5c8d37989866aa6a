/*
 * Builds a request that follows a shop, or with follow false uses DELETE to unfollow, with JSON
 * enabled.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class FollowRequest extends Request {

    public FollowRequest(String shopId, boolean follow) {
        super("/beta/follow/" + shopId, Response.class);
        if (!follow) {
            setMethod("DELETE");
        }
        setJson(true);
    }

}
