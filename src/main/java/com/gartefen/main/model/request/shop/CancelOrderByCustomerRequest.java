/*
 * Cancels one order on the customer's behalf, with the order id as a path segment, the fixed
 * reason ORDER_BY_MISTAKE and an empty comment.
 */
package com.gartefen.main.model.request.shop;

import com.gartefen.main.model.request.Request;

public class CancelOrderByCustomerRequest extends Request {

    public CancelOrderByCustomerRequest(String orderId) {
        super("/beta/customers/orders/" + orderId + "/cancel", String.class);
        getProperties().addProperty("orderCancelReason", "ORDER_BY_MISTAKE");
        getProperties().addProperty("comment", "");
    }

}
