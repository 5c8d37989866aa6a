/*
 * Builds a request to /beta/cart/add/ for one product variant, named by advId and skuId and typed
 * to return AddDecreaseResponse.
 */
package com.gartefen.main.model.request.cart;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.AddDecreaseResponse;

public class AddToCartRequest extends Request<AddDecreaseResponse> {

	/**
	 * Unlike the three-argument form, this one sends no amount property.
	 */
	public AddToCartRequest(String advId, String skuId) {
		super("/beta/cart/add/");
		addProperty("advId", advId);
		addProperty("skuId", skuId);
	}

	/**
	 * The count goes out under the name amount.
	 */
	public AddToCartRequest(String advId, String skuId, int count) {
		super("/beta/cart/add/");
		addProperty("advId", advId);
		addProperty("skuId", skuId);
		addProperty("amount", count);
	}

}
