/*
 * Sets a shop's delivery type through /beta/cart/delivery_type/. It sends the value
 * DeliveryType.get returns for the integer code, not the code itself.
 */
package com.gartefen.main.model.request.cart;

import com.gartefen.main.model.cart.DeliveryType;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class SetDeliveryTypeRequest extends Request {

	public SetDeliveryTypeRequest(String shopId, int deliveryType) {
		super("/beta/cart/delivery_type/", Response.class);
		addProperty("shopId", shopId);
		addProperty("deliveryType", DeliveryType.get(deliveryType));
	}

}
