/*
 * Builds a one-item immediate checkout for /beta/order/checkout/now, typed to return
 * OrderResponse. The constructor converts the integer delivery and payment codes with
 * DeliveryType.get and PaymentType.get. It then passes everything to setProperty as an inner
 * CheckoutNow object, whose SerializedName annotations give the names Gson writes.
 */
package com.gartefen.main.model.request.cart;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.Address;
import com.gartefen.main.model.AddressId;
import com.gartefen.main.model.Cart;
import com.gartefen.main.model.cart.DeliveryType;
import com.gartefen.main.model.cart.PaymentType;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.OrderResponse;

public class CheckoutNowRequest extends Request<OrderResponse> {

	public CheckoutNowRequest(Cart.Item item,
							  String shopId,
							  Address deliveryAddress,
							  int deliveryType,
							  int paymentType,
							  long timestamp,
							  String comment,
                              String promotionId) {
		super("/beta/order/checkout/now");
		setProperty(new CheckoutNow(item,
				shopId,
				deliveryAddress,
				DeliveryType.get(deliveryType),
				PaymentType.get(paymentType),
				timestamp,
				comment,
				promotionId));
	}

	/**
	 * Product id, variant and count come from the cart item, and every other field comes straight
	 * from the constructor arguments.
	 */
	private class CheckoutNow {
		@SerializedName("shopId")		String mShopId;
		@SerializedName("advId")		String mProductId;
		@SerializedName("skuId")		String mSkuId;
		@SerializedName("amount")		int mCount;
		/**
		 * The timestamp argument is written as advUpdateDate.
		 */
		@SerializedName("advUpdateDate")long mTimestamp;
		@SerializedName("promotionId") 	String mPromotionId;
		@SerializedName("comment")		String mComment;
		@SerializedName("deliveryAddress")
										AddressId mDeliveryAddress;
		@SerializedName("deliveryType") String mDeliveryType;
		@SerializedName("paymentType")	String mPaymentType;

		/**
		 * A null deliveryAddress leaves mDeliveryAddress null, and only a non-null address is
		 * reduced to an AddressId through getIdFullData. The item must not be null, because its
		 * getters are called without a check.
		 */
		public CheckoutNow(Cart.Item item,
						   String shopId,
						   Address deliveryAddress,
						   String deliveryType,
						   String paymentType,
						   long timestamp,
						   String comment,
                           String promotionId) {
			mShopId = shopId;
			mProductId = item.getId();
			mSkuId = item.getSkuId();
			mCount = item.getCount();
			mTimestamp = timestamp;
			mPromotionId = promotionId;
			mComment = comment;
			if (deliveryAddress != null)
				mDeliveryAddress = deliveryAddress.getIdFullData();
			mDeliveryType = deliveryType;
			mPaymentType = paymentType;
		}
	}
}
