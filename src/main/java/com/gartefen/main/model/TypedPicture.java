package com.gartefen.main.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A picture tagged with a type string from JSON. isClient compares the type with "client" using
 * TextUtils.equals, so a null type gives false rather than an exception.
 */
public class TypedPicture {
    private static final CharSequence TYPE_CLIENT = "client";

    @SerializedName("picture")
    private PictureInfo mPicture;

    @SerializedName("type")
    private String mType;

    public PictureInfo getPicture() {
        return mPicture;
    }

    public String getType() {
        return mType;
    }

    public boolean isClient() {
        return TextUtils.equals(mType, TYPE_CLIENT);
    }
}
