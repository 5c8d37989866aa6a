/*
 * Composite id of a shop address, read from JSON as an added time and a shop id; only the added
 * time has a getter.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

public class ShopAddressId {
    @SerializedName("addedTime")
    private String mAdded;
    @SerializedName("shopId")
    private String mShopId;

    public String getAdded() {
        return mAdded;
    }
}
