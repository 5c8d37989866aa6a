/*
 * Stand-in for the edmodo cropper library, which no registry serves: shows a bitmap with its crop
 * area marked and cuts that area out.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The crop area is the largest rectangle of the set aspect ratio centred in the bitmap when the
 * ratio is fixed, and the whole bitmap otherwise. The bitmap is shown fitted in the view with the
 * part outside the crop area dimmed.
 */
public class CropImageView extends ImageView {

    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap mBitmap;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private boolean mFixedAspectRatio;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mDimPaint.setColor(Color.argb(119, 0, 0, 0));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * Width to height of the crop area, used while the ratio is fixed.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Aspect ratio values must be positive");
        }
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        mFixedAspectRatio = fixedAspectRatio;
        invalidate();
    }

    /**
     * The crop area in bitmap pixels; empty when there is no bitmap.
     */
    public Rect getActualCropRect() {
        if (mBitmap == null) {
            return new Rect();
        }
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        if (!mFixedAspectRatio) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * mAspectRatioY / mAspectRatioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * mAspectRatioX / mAspectRatioY);
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /**
     * A new bitmap holding the crop area, or null when there is no bitmap.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        Rect rect = getActualCropRect();
        return Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        RectF crop = new RectF(getActualCropRect());
        getImageMatrix().mapRect(image);
        getImageMatrix().mapRect(crop);
        image.offset(getPaddingLeft(), getPaddingTop());
        crop.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(image.left, image.top, image.right, crop.top, mDimPaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, mDimPaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, mDimPaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, mDimPaint);
        canvas.drawRect(crop, mBorderPaint);
    }
}
