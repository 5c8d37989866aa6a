/*
 * Reports a successful client payment for one order, with the order id placed in the path
 * /beta/order/{id}/client_payment_success.
 */
package com.gartefen.main.model.request.cart;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class SuccessPaymentRequest extends Request {

    public SuccessPaymentRequest(String orderId) {
        super("/beta/order/" + orderId + "/client_payment_success", Response.class);
    }

}
