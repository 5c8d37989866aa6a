/*
 * Shows an image with a count badge. Construction inflates count_image_layout into this frame,
 * binds the image and count views, and applies an optional image resource from the view's XML
 * attributes. Afterwards callers set the image through the forwarding setters and update the badge
 * with setCount, whose visibility depends on the zero flag.
 */
package com.gartefen.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.R;
import com.gartefen.main.util.helper.FormatHelper;

public class CountImageLayout extends FrameLayout {

    @BindView(R.id.imageView)
    ImageView imageView;

    @BindView(R.id.countTextView)
    TextView countView;

    /**
     * When false, counts of zero or below hide the badge; a change only shows up on the next
     * setCount.
     */
    private boolean mVisibleZero = false;

    public CountImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CountImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    public CountImageLayout(Context context) {
        this(context, null);
    }

    public CountImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation and binding must come first, because the bound image view supplies the context and
     * receives the resource. Index 0 of the CountImageLayout styleable is read, and -1 means the
     * attribute was absent.
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.count_image_layout, this);
        ButterKnife.bind(this);
        TintTypedArray imageOptions = TintTypedArray.obtainStyledAttributes(imageView.getContext(),
                attrs, R.styleable.CountImageLayout, defStyleAttr, 0);
        try {
            int id = imageOptions.getResourceId(0, -1);
            if (id != -1) {
                setImageResource(id);
            }
        } finally {
            imageOptions.recycle();
        }
    }

    public void setImageBitmap(Bitmap bm) {
        imageView.setImageBitmap(bm);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setVisibleZero(boolean visible) {
        mVisibleZero = visible;
    }


    /**
     * Count 0 with the flag off gives GONE, and count 3 gives VISIBLE. The text is set in both
     * branches, so a hidden badge still holds the latest formatted value.
     */
    public void setCount(int count) {
        if (count <= 0 && !mVisibleZero) {
            countView.setVisibility(GONE);
        } else {
            countView.setVisibility(VISIBLE);
        }
        countView.setText(FormatHelper.formatCounterAmount(count, 2));
    }
}
