/*
 * Base class for every row of the cart list: each row has a view type, the shop it belongs to and
 * an optional title.
 */
package com.gartefen.main.model.cart;

public class CartData {

    /**
     * View type codes returned by getViewType; the values are not contiguous, so add new codes
     * without reusing an existing number.
     */
    public static final int HEADER = 0;
    public static final int CART_PRODUCT_ITEM = 1;
    public static final int CART_DELIVERY_TYPE = 2;
    public static final int CART_ADDRESS_TITLE = 3;
    public static final int CART_PAYMENT_TYPE = 5;
    public static final int CART_SUMMARY = 7;
    public static final int CART_ADDRESS_PREVIEW = 8;

    /**
     * Title passed by subclasses that have no title of their own.
     */
    public static final String EMPTY = "";

    protected final int mType;
    protected final String mTitle;
    protected final String mShopId;

    public CartData(int type, String shopId, String title) {
        mType = type;
        mTitle = title;
        mShopId = shopId;
    }

    public int getViewType() {
        return mType;
    }

    public String getShopId() {
        return mShopId;
    }

    public String getTitle() {
        return mTitle;
    }

}
