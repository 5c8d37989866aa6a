/*
 * Shop details shown above a shop's cart items, with field names mapped for Gson. It holds title,
 * avatar URLs, avatar id and whether the shop accepts online payment.
 */
package com.gartefen.main.model.cart;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopHeader {

    /**
     * The SerializedName keys must match the JSON the header is read from or written to; renaming
     * a Java field is harmless, changing a key is not.
     */
    @SerializedName("title")
    private final String mTitle;
    @SerializedName("shopAvatarUrls")
    private final List<String> mShopAvatarUrls;
    @SerializedName("shopAvatarId")
    private final String mShopAvatarId;
    /**
     * Defaults to false when the JSON lacks this key.
     */
    @SerializedName("hasOnlinePayment")
    private final boolean mHasOnlinePayment;

    public ShopHeader(String title, List<String> shopAvatarUrls, String shopAvatarId, boolean hasOnlinePayment) {
        mTitle = title;
        mShopAvatarUrls = shopAvatarUrls;
        mShopAvatarId = shopAvatarId;
        mHasOnlinePayment = hasOnlinePayment;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<String> getAvatarUrls() {
        return mShopAvatarUrls;
    }

    public String getShopAvatarId() {
        return mShopAvatarId;
    }

    public boolean hasOnlinePayment() {
        return mHasOnlinePayment;
    }

}
