/*
 * Sends a new status for one order, with both values as plain strings, and expects an
 * OrderResponse back; the status is passed on without checks here.
 */
package com.gartefen.main.model.request.shop;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.OrderResponse;

public class UpdateOrderStatusRequest extends Request {

    public UpdateOrderStatusRequest(String orderId, String orderStatus) {
        super("/beta/order/status/", OrderResponse.class);
        getProperties().addProperty("orderId", orderId);
        getProperties().addProperty("orderStatus", orderStatus);
    }

}
