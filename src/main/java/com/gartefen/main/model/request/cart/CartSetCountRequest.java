/*
 * Builds a request to /beta/cart/set_count/ that sends a variant's quantity under the name count,
 * where the add request uses amount, and expects an AddDecreaseResponse.
 */
package com.gartefen.main.model.request.cart;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.AddDecreaseResponse;

public class CartSetCountRequest extends Request {

	public CartSetCountRequest(String advId, String skuId, int count) {
		super("/beta/cart/set_count/", AddDecreaseResponse.class);
		getProperties().addProperty("advId", advId);
		getProperties().addProperty("skuId", skuId);
		getProperties().addProperty("count", Integer.valueOf(count));
	}

}
