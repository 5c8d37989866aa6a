/*
 * Requests a payment Link for one order, with the order id placed straight into the path
 * /beta/order/{id}/pay.
 */
package com.gartefen.main.model.request.cart;

import com.gartefen.main.model.Link;
import com.gartefen.main.model.request.Request;

public class PayLinkRequest extends Request<Link> {

    public PayLinkRequest(String orderId) {
        super("/beta/order/" + orderId + "/pay");
    }

}
