/*
 * Binding adapter that loads a Picture into an ImageView through Ideality. It uses the picture's
 * URLs, image id and placeholder, and center-crops the result. A null picture leaves the view
 * untouched.
 */
package com.gartefen.main.binding;

import android.databinding.BindingAdapter;
import android.widget.ImageView;

import com.gartefen.main.model.Picture;
import com.gartefen.main.util.ideality.Ideality;

public class ImageViewBinding {

    @BindingAdapter("imageUrl")
    public static void bindImageUrl(ImageView view, Picture url) {
        if (url != null) {
            Ideality.id(url.getImageId()).with(view.getContext())
                    .url(url.getImageUrls())
                    .notLoadedImageId(url.getImageId())
                    .centerCrop()
                    .placeholder(url.getPlaceholder())
                    .load(view);
        }
    }
}
