/*
 * Builds a request to /beta/cart/address/ that sends a shop id together with an address id, and
 * expects a plain Response.
 */
package com.gartefen.main.model.request.cart;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class SetCartAddressRequest extends Request {

    public SetCartAddressRequest(String shopId, String addressId) {
        super("/beta/cart/address/", Response.class);
        getProperties().addProperty("shopId", shopId);
        getProperties().addProperty("addressId", addressId);
    }

}
