/*
 * Immutable pair of an order id and an integer status, both set once in the constructor and only
 * read afterwards.
 */
package com.gartefen.main.fragment;

public class OrderStatusEvent {
    private final String mOrderId;
    private final int mStatus;

    public OrderStatusEvent(String id, int status) {
        mOrderId = id;
        mStatus = status;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public int getStatus() {
        return mStatus;
    }
}
