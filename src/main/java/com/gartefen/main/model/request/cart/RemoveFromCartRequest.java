/*
 * Builds a request to /beta/cart/remove/ that names one product variant by advId and skuId, and
 * expects an AddDecreaseResponse.
 */
package com.gartefen.main.model.request.cart;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.AddDecreaseResponse;

public class RemoveFromCartRequest extends Request {

    public RemoveFromCartRequest(String advId, String skuId) {
        super("/beta/cart/remove/", AddDecreaseResponse.class);
        getProperties().addProperty("advId", advId);
        getProperties().addProperty("skuId", skuId);
    }

}
