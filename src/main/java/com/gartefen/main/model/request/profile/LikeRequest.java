/*
 * Builds a request that likes a product, or with like false switches to DELETE to remove the like.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class LikeRequest extends Request {

    public LikeRequest(String productId, boolean like) {
        super("/beta/likes/" + productId, Response.class);
        if (!like) {
            setMethod("DELETE");
        }
    }
}
