package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Unread counts per key for orders and dialogs, plus totals. The maps are null when absent and the
 * totals are 0.
 */
public class UnreadCountResponse {
    @SerializedName("orderCounts")
    private HashMap<String, Integer> mOrderCounts;
    @SerializedName("dialogCounts")
    private HashMap<String, Integer> mDialogCounts;
    @SerializedName("totalOrder")
    private int mTotalOrder;
    @SerializedName("totalDialog")
    private int mTotalDialog;

    public int getTotalOrder() {
        return mTotalOrder;
    }

    public int getTotalDialog() {
        return mTotalDialog;
    }

    public HashMap<String, Integer> getOrderCounts() {
        return mOrderCounts;
    }

    public HashMap<String, Integer> getDialogCounts() {
        return mDialogCounts;
    }
}
