/*
 * Gson-backed Picture that holds either remote URLs and an id, a local URI, or a placeholder
 * drawable resource, depending on which constructor built it. Equality and hashing use the
 * placeholder resource when one is set, and identity otherwise.
 */
package com.gartefen.main.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.App;

import java.util.ArrayList;
import java.util.Collection;

import xyz.truenight.latte.UnorderedCollection;

public class PictureInfo implements Picture {
    @SerializedName("urls")
    @UnorderedCollection()
    private ArrayList<String> mImageUrls;
    @SerializedName("imageId")
    private String mImageId;
    @SerializedName("img_uri")
    private String mUri;
    @SerializedName("avg")
    private int mColor;
    @DrawableRes
    private int mPlaceholder;
    /**
     * Transient, so it is 0 after parsing, which is neither LOADING nor LOAD_FAILED; such a
     * picture reports neither state.
     */
    private transient int mLoading;

    public PictureInfo() {
    }

    /**
     * A picture built from a local URI starts in the LOADING state.
     */
    public PictureInfo(Uri uri) {
        mImageId = null;
        mUri = uri.toString();
        mLoading = LOADING;
    }

    public PictureInfo(@DrawableRes int placeholder) {
        mImageId = null;
        mPlaceholder = placeholder;
    }

    public PictureInfo(String id, ArrayList<String> urls) {
        mImageId = id;
        mImageUrls = urls;
    }

    @Override
    public void setImageId(String id) {
        mImageId = id;
    }

    @Override
    public String getImageId() {
        return mImageId;
    }

    @Override
    public void setImageUrls(Collection<String> urls) {
        // Copies the given collection into a new list.
        mImageUrls = new ArrayList<>(urls);
    }

    @Override
    public ArrayList<String> getImageUrls() {
        // Returns the stored list only after passing it through App.testInProgressMode.
        return App.testInProgressMode(mImageUrls);
    }

    @Override
    public String getImageUri() {
        return mUri;
    }

    @Override
    public void setImageUri(Uri uri) {
        mUri = uri.toString();
    }

    @Override
    public Long getCreated() {
        return null;
    }

    @Override
    public Drawable getPlaceholder() {
        // A resource id of 0 or less means there is no placeholder, and the result is null.
        return mPlaceholder > 0 ? App.getInstance().getResources().getDrawable(mPlaceholder) : null;
    }

    public int getPlaceholderRes() {
        return mPlaceholder;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when they share the same non-zero placeholder; otherwise only
        // the same instance is equal, because super is Object.
        return o instanceof PictureInfo && (mPlaceholder == ((PictureInfo) o).mPlaceholder && mPlaceholder != 0 || super.equals(o));
    }

    @Override
    public int hashCode() {
        // Matches equals: the placeholder id when set, the identity hash otherwise.
        return mPlaceholder != 0 ? mPlaceholder : super.hashCode();
    }

    @Override
    public boolean isLoading() {
        return mLoading == LOADING;
    }

    @Override
    public boolean isLoadFailed() {
        return mLoading == LOAD_FAILED;
    }

    @Override
    public void setLoading(int loading) {
        this.mLoading = loading;
    }

    @Override
    public String toString() {
        // Returns the image id, which is null for URI and placeholder pictures unless setImageId
        // is called.
        return mImageId;
    }
}
