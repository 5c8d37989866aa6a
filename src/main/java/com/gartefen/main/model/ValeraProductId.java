package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.util.helper.FormatHelper;

/**
 * Identifies a listed product by ad id, added time, promo id and distance, all read from JSON.
 * getDistance returns the distance formatted by FormatHelper, and getProductId builds a ProductId
 * from the same four values.
 */
public class ValeraProductId {
    @SerializedName("advId")
    private String mId;
    @SerializedName("added")
    private long mAdded;
    @SerializedName("promoId")
    private String mPromoId;
    @SerializedName("distance")
    private double mDistance;

    public ValeraProductId(String id, long added, String promoId, double distance) {
        mId = id;
        mAdded = added;
        mPromoId = promoId;
        mDistance = distance;
    }

    public String getId() {
        return mId;
    }

    public String getPromoId() {
        return mPromoId;
    }

    public long getAdded() {
        return mAdded;
    }

    public String getDistance() {
        return FormatHelper.formatDistance(mDistance);
    }

    /**
     * Creates a new ProductId on every call and passes it the raw distance, not the formatted
     * string.
     */
    public ProductId getProductId() {
        return new ProductId(mId, mAdded, mPromoId, mDistance);
    }
}
