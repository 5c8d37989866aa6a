/*
 * Holds the banners parsed from "results" and returns them as is.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.Offer;

import java.util.List;

public class MainOffersResponse {

    @SerializedName("results")
    List<Offer.Banner> mData;

    public List<Offer.Banner> getData() {
        return mData;
    }
}
