/*
 * Builds a request for one order, passing its id as the id property to /beta/order/.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.OrderResponse;

public class OrderRequest extends Request<OrderResponse> {

    public OrderRequest(String orderId) {
        super("/beta/order/");
        getProperties().addProperty("id", orderId);
    }
}
