/*
 * Builds a checkout of a whole shop cart at /beta/order/checkout/, typed to return OrderResponse.
 * The shop id, timestamp and promotion ids are wrapped in an inner Checkout object that is passed
 * to setProperty.
 */
package com.gartefen.main.model.request.cart;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.OrderResponse;

import java.util.List;

public class CheckoutRequest extends Request<OrderResponse> {

	public CheckoutRequest(String shopId,
						   long timestamp,
						   List<String> promotionList) {
		super("/beta/order/checkout/");
		setProperty(new Checkout(shopId, timestamp, promotionList));
	}

	/**
	 * Holds the fields Gson writes as shopId, timestamp and promotionIds. The list reference is
	 * stored as given.
	 */
	private class Checkout {
		@SerializedName("shopId")	String 		mShopId;
		@SerializedName("timestamp")long 		mTimestamp;
		@SerializedName("promotionIds")
									List<String>mPromotionIds;

		public Checkout(String shopId, long timestamp, List<String> promotionIds) {
			mShopId = shopId;
			mTimestamp = timestamp;
			mPromotionIds = promotionIds;
		}
	}
}
