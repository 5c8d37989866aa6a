/*
 * Sends the shop id and comment as properties to the cart comment path. The method stays the
 * default POST and getProperties turns JSON mode on, so both go out as a JSON body.
 */
package com.gartefen.main.model.request;

import com.gartefen.main.model.response.Response;

public class CartCommentRequest extends Request {

    public CartCommentRequest(String shopId, String comment) {
        super("/beta/cart/comment", Response.class);
        getProperties().addProperty("shopId", shopId);
        getProperties().addProperty("comment", comment);
    }

}
