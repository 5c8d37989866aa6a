/*
 * Holds an image id and its URLs; the URL list starts empty and is returned through
 * App.testInProgressMode.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.App;

import java.util.ArrayList;

public class ImageIdResponse extends Response {

    @SerializedName("imageId")
    private String mId;

    @SerializedName("urls")
    private ArrayList<String> mImageUrls = new ArrayList<>();

    public String getId() {
        return mId;
    }

    public ArrayList<String> getImageUrls() {
        return App.testInProgressMode(mImageUrls);
    }
}
