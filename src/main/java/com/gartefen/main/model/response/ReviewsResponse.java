/*
 * Holds one page of reviews read from JSON, with the offset, limit and total that place the page
 * within the full result. The getters return the values as deserialized, and the page list is null
 * when the key is missing.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.Review;

import java.util.List;

public class ReviewsResponse {
    @SerializedName("offset") private int mOffset;
    @SerializedName("limit") private int mLimit;
    @SerializedName("total") private int mTotal;
    @SerializedName("page") private List<Review> mPage;

    public List<Review> getPage() {
        return mPage;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getLimit() {
        return mLimit;
    }

    public int getTotal() {
        return mTotal;
    }

}
