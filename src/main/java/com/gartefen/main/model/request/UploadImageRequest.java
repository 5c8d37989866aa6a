/*
 * POSTs an image from a Uri to the upload path as multipart data. This makes isJson false, and
 * getMultipartData loads and compresses the image.
 */
package com.gartefen.main.model.request;

import android.net.Uri;

import com.gartefen.main.model.ImageType;
import com.gartefen.main.model.response.ImageIdResponse;

public class UploadImageRequest extends Request<ImageIdResponse> {

    public UploadImageRequest(Uri bitmapUri, ImageType type) {
        super("/beta/upload/");
        setMultipartData(bitmapUri);
    }

}
