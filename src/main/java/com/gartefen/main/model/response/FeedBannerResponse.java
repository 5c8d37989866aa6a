/*
 * Holds a banner's image id and URLs; the URLs are returned through App.testInProgressMode, as in
 * the other image responses.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.App;

import java.util.ArrayList;

public class FeedBannerResponse {

    @SerializedName("id")
    private String mImageId;

    @SerializedName("urls")
    private ArrayList<String> mImageUrls;

    public String getImageId() {
        return mImageId;
    }

    public ArrayList<String> getImageUrls() {
        return App.testInProgressMode(mImageUrls);
    }
}
