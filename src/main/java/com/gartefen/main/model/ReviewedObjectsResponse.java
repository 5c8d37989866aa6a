/*
 * Gson response wrapping the list of reviewed objects read from "results".
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReviewedObjectsResponse {

    @SerializedName("results")
    List<ObjectOfReview> mResult;

    public List<ObjectOfReview> getResult() {
        return mResult;
    }
}
