/*
 * Holds a creation time and a list of image URLs; the URLs are handed back through
 * App.testInProgressMode rather than directly.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.App;

import java.util.ArrayList;

public class DateResponse extends Response {

    @SerializedName("created")
    private long mCreated;

    @SerializedName("img_urls")
    private ArrayList<String> mImageUrls;

    public long getCreated() {
        return mCreated;
    }

    public ArrayList<String> getImageUrls() {
        return App.testInProgressMode(mImageUrls);
    }
}
