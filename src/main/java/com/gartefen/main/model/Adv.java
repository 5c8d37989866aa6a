/*
 * Ad model read through Gson, an id plus picture info under the JSON key "pic"; it has no setters,
 * so its fields change only through the constructor or Gson.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

public class Adv {
    @SerializedName("id")
    private String mId;
    @SerializedName("pic")
    private PictureInfo mImage;

    public Adv(String id, PictureInfo image) {
        mId = id;
        mImage = image;
    }

    public String getId() {
        return mId;
    }

    public PictureInfo getImage() {
        return mImage;
    }
}
