/*
 * Builds a request for order counts keyed by string, filtered by the signed-in user's id with the
 * no-argument constructor or by a shop id with the other.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.OrderCount;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.storage.Credentials;

import java.util.Map;

public class OrderCountRequest extends Request<Map<String, OrderCount>> {

    public OrderCountRequest() {
        super("/beta/search/orders/count/");
        getProperties().addProperty("userId", Credentials.getUserId());
    }

    public OrderCountRequest(String shopId) {
        super("/beta/search/orders/count/");
        getProperties().addProperty("shopId", shopId);
    }
}
