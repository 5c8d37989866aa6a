/*
 * Immutable pair of an id and an image URI kept as a string.
 */
package com.gartefen.main.model;

import android.net.Uri;

public class ImageWrapper {
    private final String mImage;

    private final String mId;

    public ImageWrapper(String id, Uri image) {
        mId = id;
        // The constructor calls toString on the Uri, so image must be non-null.
        mImage = image.toString();
    }


    /**
     * @return uri image
     */
    public String getImage() {
        return mImage;
    }

    public String getId() {
        return mId;
    }
}
