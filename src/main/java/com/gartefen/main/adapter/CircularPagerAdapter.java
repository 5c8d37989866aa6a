/*
 * Builds one page per Selection for the circular pager base class: each page shows the selection's
 * title and its picture, loaded through Ideality with a wide placeholder. The same click listener,
 * if given, is attached to every page, so it has to tell pages apart from the view it receives.
 */
package com.gartefen.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.Picture;
import com.gartefen.main.model.response.Selection;
import com.gartefen.main.util.ideality.Ideality;

import java.util.List;

public class CircularPagerAdapter extends BaseCircularViewPagerAdapter<Selection>{
    private final int imageSize;
    private View.OnClickListener mOnClickListener;

    public CircularPagerAdapter(List<Selection> images, View.OnClickListener onClickListener) {
        super(images);
        // Set to the screen width in pixels.
        imageSize = App.getInstance().getResources().getDisplayMetrics().widthPixels;
        mOnClickListener = onClickListener;
    }

    @Override
    protected View getViewForItem(ViewGroup container, Selection item) {
        // Initialize view
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the layout's root layout parameters are not applied; the
        // base class decides how the view is added to the container.
        View view = inflater.inflate(R.layout.selection_item, null);
        if (mOnClickListener != null) view.setOnClickListener(mOnClickListener);
        TextView textView = (TextView) view.findViewById(R.id.titleTextView);

        textView.setText(item.getTitle());

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        Picture picture = item.getPicture();
        // The picture is loaded by id and URLs, with a placeholder shown until it loads.
        Ideality.id(picture.getImageId())
                .placeholder(R.drawable.placeholder_wide)
                .url(picture.getImageUrls())
                .notLoadedImageId(picture.getImageId())
                .load(imageView);

        return view;
    }
}
