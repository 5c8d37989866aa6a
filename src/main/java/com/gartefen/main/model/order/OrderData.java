/*
 * Base class for rows of an order screen, carrying a view type code and the id of the order the
 * row belongs to.
 */
package com.gartefen.main.model.order;

public class OrderData {

    public static final int HEADER = 0;
    public static final int ORDER_HEADER = 1;
    public static final int ORDER_PRODUCT_ITEM = 2;
    public static final int ORDER_INFO = 3;

    public static final String EMPTY = "";

    protected final int mType;
    /**
     * Left null by the one-argument constructor until setOrderId assigns it.
     */
    protected String mOrderId;

    public OrderData(int type) {
        mType = type;
    }

    public OrderData(int type, String orderId) {
        mType = type;
        mOrderId = orderId;
    }

    public int getViewType() {
        return mType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    protected void setOrderId(String orderId) {
        mOrderId = orderId;
    }
}
