package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.Identifiable;
import com.gartefen.main.model.Picture;
import com.gartefen.main.model.TypedPicture;

import java.util.Iterator;
import java.util.List;

public class Selection implements Identifiable {
    @SerializedName("hashTag")
    private String mHashTag;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("pics")
    private List<TypedPicture> mPics;
    private boolean mChecked = false;

    /**
     * Transient, so Gson neither reads nor writes it. Only setSingleProductCard sets it.
     */
    private transient String mSingleProductCardId;

    public String getHashTag() {
        return mHashTag;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<TypedPicture> getPics() {
        return mPics;
    }

    /**
     * Returns the picture of the first entry marked as client, or null if there is none. mPics
     * must be non-null.
     */
    public Picture getPicture() {
        for (TypedPicture pic : mPics) {
            if (pic.isClient()) {
                return pic.getPicture();
            }
        }
        return null;
    }

    /**
     * Runs at most once per instance. It removes every non-client picture from mPics in place, so
     * the list returned by getPics shrinks as well.
     */
    private void checkAndRemove() {
        if (!mChecked) {
            final Iterator<TypedPicture> iterator = mPics.iterator();
            while (iterator.hasNext()) {
                final TypedPicture item = iterator.next();
                if (!item.isClient()) {
                    iterator.remove();
                }
            }
            mChecked = true;
        }
    }

    public void setSingleProductCard(String id) {
        mSingleProductCardId = id;
    }

    public String getSingleProductCardId() {
        return mSingleProductCardId;
    }

    @Override
    public String getId() {
        return mHashTag;
    }
}
