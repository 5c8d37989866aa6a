/*
 * Gson model of an order count with an unread flag; the two-argument constructor merges two
 * counts.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

public class OrderCount {

    @SerializedName("count")
    private int mCount = 0;
    @SerializedName("unread")
    private boolean mUnread = false;

    public OrderCount() {
    }

    /**
     * Either argument may be null and then adds nothing. Counts add and unread flags OR together,
     * so 2/false merged with 3/true gives 5/true.
     */
    public OrderCount(OrderCount oldCount, OrderCount newCount) {
        if (oldCount != null) {
            mCount = oldCount.mCount;
            mUnread = oldCount.mUnread;
        }
        if (newCount != null) {
            mCount += newCount.getCount();
            mUnread = mUnread || newCount.mUnread;
        }
    }

    public int getCount() {
        return mCount;
    }

    public boolean isUnread() {
        return mUnread;
    }
}
