/*
 * Holds the IdResponse list read from the JSON key results. getOrderList returns it as stored, or
 * null when the key is absent.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrdersResponse extends Response {

    @SerializedName("results") List<IdResponse> mOrderList;

    public List<IdResponse> getOrderList() {
        return mOrderList;
    }
}
