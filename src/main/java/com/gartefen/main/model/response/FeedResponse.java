/*
 * Holds the product ids from "results"; the empty constructor leaves the list null, while the list
 * constructor lets code build a reply directly.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.ProductId;

import java.util.List;

public class FeedResponse extends Response {

    @SerializedName("results")
    List<ProductId> mResultList;

    public FeedResponse() {
    }

    public FeedResponse(List<ProductId> resultList) {
        mResultList = resultList;
    }

    public List<ProductId> getResultList() {
        return mResultList;
    }
}
