/*
 * Sets a shop's payment type through /beta/cart/payment_type. It sends the value PaymentType.get
 * returns for the integer code, not the code itself.
 */
package com.gartefen.main.model.request.cart;

import com.gartefen.main.model.cart.PaymentType;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class SetPaymentTypeRequest extends Request {

	public SetPaymentTypeRequest(String shopId, int paymentType) {
		super("/beta/cart/payment_type", Response.class);
		addProperty("shopId", shopId);
		addProperty("paymentType", PaymentType.get(paymentType));
	}

}
