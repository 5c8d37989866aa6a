/*
 * Gson model holding a single order id read from "orderId".
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

public class OrderId {

    @SerializedName("orderId")
    private String mOrderId;

    public String getId() {
        return mOrderId;
    }
}
