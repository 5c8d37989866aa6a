/*
 * Requests a shop by id, sent as the "id" property to the fixed /beta/shop/ path.
 */
package com.gartefen.main.model.request.shop;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.ShopResponse;

public class ShopRequest extends Request<ShopResponse> {

    public ShopRequest(String id) {
        super("/beta/shop/");
        addProperty("id", id);
    }
}
