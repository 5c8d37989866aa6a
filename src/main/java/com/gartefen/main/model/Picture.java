/*
 * Contract for an image known by id, by remote URLs or by a local URI, with a loading state and an
 * optional placeholder drawable.
 */
package com.gartefen.main.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.Collection;

public interface Picture {

    /**
     * Loading states passed to setLoading, which isLoading and isLoadFailed are checked against.
     */
    public static final int NOT_LOADING = 5000;
    public static final int LOADING = 5001;
    public static final int LOAD_FAILED = 5002;

    public void setImageId(String id);

    public String getImageId();

    public void setImageUrls(Collection<String> urls);

    public Collection<String> getImageUrls();

    public String getImageUri();

    public void setImageUri(Uri uri);

    public Long getCreated();

    boolean isLoading();

    boolean isLoadFailed();

    void setLoading(int i);

    Drawable getPlaceholder();



}
