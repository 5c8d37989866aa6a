/*
 * Holds one shop's cart as exchanged through Gson: a user-and-shop id, delivery and payment type
 * codes, the chosen profile address id, the SKU line items, promotion ids and a comment. Only the
 * delivery and payment types can be changed after deserialization. Item is keyed by product and
 * SKU id, and its count can be set or stepped by one.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Cart {
    /**
     * Payment codes (cash 1, bank card 2) and delivery codes (pickup 1, courier 2) share the
     * numbers 1 and 2, so which field a value came from decides its meaning; CartItem compares
     * against these.
     */
    public static final int PAYMENT_CASH = 1;
    public static final int PAYMENT_BANK_CARD = 2;
    public static final int DELIVERY_PICKUP = 1;
    public static final int DELIVERY_COURIER = 2;

    @SerializedName("id")
    private CartId mId;
    @SerializedName("deliveryType")
    private int mDeliveryType;
    @SerializedName("paymentType")
    private int mPaymentType;
    @SerializedName("profileAddressId")
    private String mProfileAddressId;
    @SerializedName("skuItems")
    private List<Item> mCartItems;
    @SerializedName("promotionIds")
    private List<String> mPromotionIds;
    @SerializedName("comment")
    private String mComment;

    public CartId getId() {
        return mId;
    }

    public int getDeliveryType() {
        return mDeliveryType;
    }

    public int getPaymentType() {
        return mPaymentType;
    }

    public String getProfileAddressId() {
        return mProfileAddressId;
    }

    public List<Item> getItems() {
        return mCartItems;
    }

    public String getComment() {
        return mComment;
    }

    public List<String> getPromotionIds() {
        return mPromotionIds;
    }

    public void setDeliveryType(int deliveryType) {
        mDeliveryType = deliveryType;
    }

    public void setPaymentType(int paymentType) {
        mPaymentType = paymentType;
    }


    public static class Item {
        @SerializedName("advId")
        private String mProductId;
        @SerializedName("skuId")
        private String mSkuId;
        @SerializedName("amount")
        private int mCount;

        /**
         * Computes the same hash as an Item's hashCode without building an Item, so it can serve
         * as a lookup key: "p1" and "s2" hash "p1s2"; a null id turns into the text "null".
         */
        public static int hashCode(String productId, String skuId) {
            return (productId + skuId).hashCode();
        }

        public int hashCode() {
            return (mProductId + mSkuId).hashCode();
        }

        public String getId() {
            return mProductId;
        }

        public String getSkuId() {
            return mSkuId;
        }

        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            mCount = count;
        }

        public Item(String productId, String skuId, int count) {
            mProductId = productId;
            mSkuId = skuId;
            mCount = count;

        }

        /**
         * Decrements without a bound check, so a call at count 0 leaves -1.
         */
        public void decCount() {
            mCount--;
        }

        public void incCount() {
            mCount++;
        }
    }
}
