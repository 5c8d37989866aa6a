/*
 * Gson model carrying an order id together with the advId and skuId values read from the same
 * record.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

public class ProductOrderId {

    @SerializedName("orderId")
    private String mOrderId;
    @SerializedName("advId")
    private String mAdvId;
    @SerializedName("skuId")
    private String mSkuId;

    public String getAdvId() {
        return mAdvId;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSkuId() {
        return mSkuId;
    }
}
