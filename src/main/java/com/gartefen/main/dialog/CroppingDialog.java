/*
 * Shows a full-screen cropping dialog for an image that arrives either as a Bitmap argument or as
 * a URI that Glide decodes into a display-sized bitmap. Whichever path runs, the image lands in
 * mOriginBitmap and is shown through initBitmap, which re-enables the accept and rotate buttons
 * that showLoading disables. Rotation always re-derives the shown bitmap from mOriginBitmap.
 * Accept scales the crop rectangle on the main thread, then crops and saves on a worker thread,
 * and posts the result back to the listener on the main thread. realImageWidth stays 0 unless
 * setOnCropImageListener is called, which collapses the scaled rectangle to zeros.
 */
package com.gartefen.main.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.gartefen.main.R;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.IdealityUtils;

public class CroppingDialog extends DialogFragment {

    private static final String TAG = CroppingDialog.class.getSimpleName();

    /**
     * Argument keys: the URI factories store IMAGE_URI and the bitmap factories store
     * IMAGE_BITMAP, and onCreateView checks for the bitmap first.
     */
    private static final String IMAGE_URI = "IMAGE_URI";
    private static final String IMAGE_BITMAP = "IMAGE_BITMAP";
    private static final String FIXED_ASPECT_RATIO = "FIXED_ASPECT_RATIO";
    private static final String RATIO_X = "RATIO_X";
    private static final String RATIO_Y = "RATIO_Y";

    /**
     * Cumulative rotation in degrees, kept to 0, 90, 180 or 270 by the modulo in rotate.
     */
    private int mRotation = 0;
    /**
     * Unrotated source image read by both rotate and accept, so those two only work once setBitmap
     * or the Glide target has filled it.
     */
    private Bitmap mOriginBitmap;

    CropImageView cropImageView;
    FloatingActionButton closeFAB, rotateFAB, acceptFAB;
    ProgressBar progress;

    OnCropImageListener onCropImageListener;

    public interface OnCropImageListener {
        void onCrop(Bitmap bitmap, RectF rect, Uri uri);
    }

    /**
     * Width of the full-resolution image that the crop is mapped back to; accept divides it by the
     * width of mOriginBitmap to get its scale factor.
     */
    private int realImageWidth;

    /**
     * Glide target sized to the display, so a URI image may arrive smaller than its source, which
     * is why accept rescales the crop. A failed load closes the dialog instead of leaving the
     * spinner running.
     */
    private SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(ViewHelper.getDisplayWidth(), ViewHelper.getDisplayHeight()) {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            mOriginBitmap = resource;
            initBitmap(mOriginBitmap);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            dismiss();
        }
    };

    /**
     * Overloads without ratio arguments default to a fixed 1:1 crop, and every URI variant ends in
     * the four-argument form below.
     */
    public static CroppingDialog newInstance(Uri imagePath) {
        return newInstance(imagePath, 1, 1, true);
    }

    public static CroppingDialog newInstance(Uri imagePath, boolean fixedAspectRatio) {
        return newInstance(imagePath, 1, 1, fixedAspectRatio);
    }

    public static CroppingDialog newInstance(Uri imagePath, int ratioX, int ratioY) {
        return newInstance(imagePath, ratioX, ratioY, true);
    }

    /**
     * The URI is stored as a string, and onCreateView passes that string straight to Glide.
     */
    public static CroppingDialog newInstance(Uri imagePath, int ratioX, int ratioY, boolean fixedAspectRatio) {
        CroppingDialog fragment = new CroppingDialog();
        Bundle args = new Bundle();
        args.putString(IMAGE_URI, imagePath.toString());
        args.putBoolean(FIXED_ASPECT_RATIO, fixedAspectRatio);
        args.putInt(RATIO_X, ratioX);
        args.putInt(RATIO_Y, ratioY);
        fragment.setArguments(args);
        return fragment;
    }

    public static CroppingDialog newInstance(Bitmap bitmap) {
        return newInstance(bitmap, 1, 1, true);
    }

    public static CroppingDialog newInstance(Bitmap bitmap, boolean fixedAspectRatio) {
        return newInstance(bitmap, 1, 1, fixedAspectRatio);
    }

    public static CroppingDialog newInstance(Bitmap bitmap, int ratioX, int ratioY) {
        return newInstance(bitmap, ratioX, ratioY, true);
    }

    /**
     * The bitmap itself goes into the arguments as a Parcelable, so onCreateView can show it
     * without any loading step.
     */
    public static CroppingDialog newInstance(Bitmap bitmap, int ratioX, int ratioY, boolean fixedAspectRatio) {
        CroppingDialog fragment = new CroppingDialog();
        Bundle args = new Bundle();
        args.putParcelable(IMAGE_BITMAP, bitmap);
        args.putBoolean(FIXED_ASPECT_RATIO, fixedAspectRatio);
        args.putInt(RATIO_X, ratioX);
        args.putInt(RATIO_Y, ratioY);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this for chaining. realImageWidth is only set here, so without this call accept
     * multiplies every edge by zero.
     */
    public CroppingDialog setOnCropImageListener(OnCropImageListener onCropImageListener, int realImageWidth) {
        this.onCropImageListener = onCropImageListener;
        this.realImageWidth = realImageWidth;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the no-padding dialog theme; setStyle has to run before the dialog is created,
        // which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_NoPadding);
    }

    // needed for remove status bar
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_profile_picture, container, false);
        cropImageView = (CropImageView) rootView.findViewById(R.id.cropImageView);
        closeFAB = (FloatingActionButton) rootView.findViewById(R.id.closeFloatingActionButton);
        acceptFAB = (FloatingActionButton) rootView.findViewById(R.id.acceptFloatingActionButton);
        rotateFAB = (FloatingActionButton) rootView.findViewById(R.id.rotateFloatingActionButton);
        progress = (ProgressBar) rootView.findViewById(R.id.progress);

        acceptFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        closeFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decline();
            }
        });
        rotateFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate();
            }
        });


        // Missing ratio keys fall back to 1:1 and a missing flag to a fixed ratio, the same
        // defaults the short newInstance overloads pass.
        int ratioX = getArguments().getInt(RATIO_X, 1);
        int ratioY = getArguments().getInt(RATIO_Y, 1);
        cropImageView.setAspectRatio(ratioX, ratioY);
        cropImageView.setFixedAspectRatio(getArguments().getBoolean(FIXED_ASPECT_RATIO, true));
        // A bitmap argument is shown at once. Otherwise the spinner is shown and the buttons are
        // disabled until the Glide target either delivers the URI image or dismisses the dialog.
        Bitmap bitmap = getArguments().getParcelable(IMAGE_BITMAP);
        if (bitmap != null) {
            setBitmap(bitmap);
        } else {
            showLoading();
            setUri(getArguments().getString(IMAGE_URI));
        }

        return rootView;
    }

    /**
     * Each tap adds 90 degrees modulo 360, so 270 becomes 0, and mOriginBitmap is rotated by that
     * total angle rather than rotating the image already on screen. Each result is therefore
     * derived from the source bitmap.
     */
    protected void rotate() {
        showLoading();
        mRotation += 90;
        mRotation %= 360;

        // Rotation runs off the main thread, and the result is posted back to the main looper
        // because initBitmap touches views. showLoading keeps rotate disabled meanwhile, so a
        // second tap cannot start before this one finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = IdealityUtils.rotateBitmap(mOriginBitmap, mRotation);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initBitmap(bitmap);
                    }
                });
            }
        }).start();

    }

    /**
     * Disabling the buttons first keeps rotate and a second accept from running while the crop is
     * in progress.
     */
    protected void accept() {
        showLoading();
        final Rect croppedRect = cropImageView.getActualCropRect();
        // Maps the crop from loaded-bitmap pixels to full-image pixels. With realImageWidth 4000
        // and a 1000-pixel-wide mOriginBitmap the factor is 4.0, so a left edge of 100 becomes
        // 400. The float cast keeps the fraction, so 1500 over 1000 gives 1.5 rather than 1.
        final float sizeMultiplier = (float) realImageWidth / mOriginBitmap.getWidth();
        final RectF realCroppedRect = new RectF(croppedRect.left * sizeMultiplier
                , croppedRect.top * sizeMultiplier
                , croppedRect.right * sizeMultiplier
                , croppedRect.bottom * sizeMultiplier);

        // Cropping and saving run on a worker thread; saveImage receives the current time in
        // milliseconds along with the cropped bitmap, and its returned Uri travels with the
        // result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap croppedImage = cropImageView.getCroppedImage();
                final Uri savedFile = IdealityUtils.saveImage(System.currentTimeMillis(), croppedImage);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener gets its own copy of the scaled rectangle. With no listener
                        // set, the crop is still saved and the dialog simply closes.
                        if (onCropImageListener != null)
                            onCropImageListener.onCrop(croppedImage, new RectF(realCroppedRect), savedFile);
                        acceptFAB.setEnabled(true);
                        rotateFAB.setEnabled(true);
                        progress.setVisibility(View.GONE);
                        try {
                            dismiss();
                        } catch (Exception e) {
                            // dialog was closed
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Closes the dialog without calling the listener, so nothing is cropped or saved.
     */
    protected void decline() {
        dismiss();
    }

    /**
     * Shared last step for the Glide load, the bitmap argument and rotation: it shows the image
     * and undoes showLoading.
     */
    private void initBitmap(Bitmap bitmap) {
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setVisibility(View.VISIBLE);
        acceptFAB.setEnabled(true);
        rotateFAB.setEnabled(true);
        progress.setVisibility(View.GONE);
    }

    private void showLoading() {
        acceptFAB.setEnabled(false);
        rotateFAB.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Loads asynchronously into target, whose callbacks either set mOriginBitmap or dismiss the
     * dialog; getActivity ties the request to the hosting activity.
     */
    private void setUri(String uri) {
        Glide.with(getActivity())
                .load(uri)
                .asBitmap()
                .into(target);
    }

    private void setBitmap(Bitmap bitmap) {
        mOriginBitmap = bitmap;
        initBitmap(mOriginBitmap);
    }

    /**
     * Uses the class name as the fragment tag.
     */
    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, TAG);
    }
}
