/*
 * Composite cart key of a user id and a shop id as read from JSON; it has no setters.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

public class CartId {
    @SerializedName("userId")
    private String mUserId;
    @SerializedName("shopId")
    private String mShopId;

    public String getShopId() {
        return mShopId;
    }

    public String getUserId() {
        return mUserId;
    }
}
