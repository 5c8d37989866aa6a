package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A response body that carries only the shop id, read from the "shopId" key.
 */
public class ShopId extends Response {
    @SerializedName("shopId")
    private String mId;

    public String getId() {
        return mId;
    }
}
