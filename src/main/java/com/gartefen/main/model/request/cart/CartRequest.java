/*
 * Builds a request to /beta/cart/ with no properties, sets the JSON flag and expects a
 * CartResponse.
 */
package com.gartefen.main.model.request.cart;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.CartResponse;

public class CartRequest extends Request {

    public CartRequest() {
        super("/beta/cart/", CartResponse.class);
        setJson(true);
    }

}
