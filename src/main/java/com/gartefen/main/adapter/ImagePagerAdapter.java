package com.gartefen.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartefen.main.R;
import com.gartefen.main.model.Picture;
import com.gartefen.main.util.ideality.Ideality;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo pages of a product or review. Each page is the given layout with an ImageView
 * (R.id.imageHolder); a tap on a page goes to the click listener. A locked adapter (feed cards)
 * loads only the first photo until the user moves the pager, which it hears as the pager's
 * OnPageChangeListener.
 */
public class ImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private final int mLayoutId;
    private final List<Picture> mPictureList;
    private final View.OnClickListener mOnClickListener;
    /**
     * True shows the whole photo (gallery); false crops it to the page.
     */
    private final boolean mFullSize;
    /**
     * Image size in px; 0 lets Ideality pick it.
     */
    private final int mSize;
    private boolean mLocked;
    private final SparseArray<ImageView> mImageViews = new SparseArray<>();

    public ImagePagerAdapter(int layoutId, List<? extends Picture> pictureList, View.OnClickListener onClickListener) {
        this(layoutId, pictureList, false, 0, onClickListener);
    }

    public ImagePagerAdapter(int layoutId, List<? extends Picture> pictureList, boolean fullSize, View.OnClickListener onClickListener) {
        this(layoutId, pictureList, fullSize, 0, onClickListener);
    }

    public ImagePagerAdapter(int layoutId, List<? extends Picture> pictureList, int size, View.OnClickListener onClickListener) {
        this(layoutId, pictureList, false, size, onClickListener);
    }

    @SuppressWarnings("unchecked")
    private ImagePagerAdapter(int layoutId, List<? extends Picture> pictureList, boolean fullSize, int size, View.OnClickListener onClickListener) {
        mLayoutId = layoutId;
        // The list is kept, not copied, so callers that edit it and notify see the change.
        mPictureList = pictureList != null ? (List<Picture>) pictureList : new ArrayList<Picture>();
        mFullSize = fullSize;
        mSize = size;
        mOnClickListener = onClickListener;
    }

    /**
     * Defers loading every photo but the first until the pager moves.
     */
    public void lock() {
        mLocked = true;
    }

    private void unlock() {
        if (mLocked) {
            mLocked = false;
            for (int i = 0; i < mImageViews.size(); i++) {
                load(mImageViews.keyAt(i), mImageViews.valueAt(i));
            }
        }
    }

    @Override
    public int getCount() {
        return mPictureList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(mLayoutId, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageHolder);
        if (mOnClickListener != null) {
            view.setOnClickListener(mOnClickListener);
            if (imageView != null) {
                imageView.setOnClickListener(mOnClickListener);
            }
        }
        if (imageView != null) {
            mImageViews.put(position, imageView);
            if (!mLocked || position == 0) {
                load(position, imageView);
            } else {
                imageView.setImageDrawable(mPictureList.get(position).getPlaceholder());
            }
        }
        container.addView(view);
        return view;
    }

    private void load(int position, ImageView imageView) {
        if (position >= mPictureList.size()) {
            return;
        }
        Picture picture = mPictureList.get(position);
        Ideality ideality = Ideality.id(picture.getImageId())
                .with(imageView.getContext())
                .placeholder(picture.getPlaceholder())
                .uri(picture.getImageUri())
                .url(picture.getImageUrls())
                .notLoadedImageId(picture.getImageId());
        if (mSize > 0) {
            ideality.size(mSize);
        }
        if (mFullSize) {
            ideality.fitCenter();
        } else {
            ideality.centerCrop();
        }
        ideality.load(imageView);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mImageViews.remove(position);
        container.removeView((View) object);
    }

    /**
     * Rebuilds every page on notifyDataSetChanged, as pages may have moved in the list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffsetPixels != 0) {
            unlock();
        }
    }

    @Override
    public void onPageSelected(int position) {
        unlock();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
