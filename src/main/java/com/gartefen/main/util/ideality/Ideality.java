/*
 * Builds one image request through a fluent chain and runs it with Glide, either into an ImageView
 * or as a blocking Bitmap fetch. Callers start with id(), optionally set a Fragment or Context
 * with with(), add sources with res(), uri() and url(), add options and listeners, and then call
 * one of the load methods. URI and URL sources are numbered in call order and merged by sources(),
 * which also appends a size suffix to bare URLs. When a source fails, the view path moves on to
 * the next one. After the last source it retries timeouts with a growing delay, or falls back to
 * the "not loaded" holder drawn under InProgressHighlight. Each instance keeps the position, retry
 * count and pending URLs that the load advances, and the view's source tag ties a running request
 * to the view it was started for.
 */
package com.gartefen.main.util.ideality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.util.helper.ViewHelper;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Log;
import xyz.truenight.utils.log.Tracer;

/**
 * Fluent image request; each setter mutates this instance and returns it, and the load methods
 * read the accumulated state.
 */
public class Ideality {

    /**
     * When true, each string source is traced with Tracer just before it is requested.
     */
    private static boolean PRINT_LOAD_SRC = false;
    private static final String TAG = Ideality.class.getSimpleName();
    /**
     * Prefix of the value stored under R.id.image_view_source_tag; the tag is IMAGE plus the image
     * id and is compared before every load step.
     */
    public static final String IMAGE = "image#";
    /**
     * Available pixel widths, in ascending order; getSuffix relies on that order to pick the
     * smallest width that is at least the requested size.
     */
    public static final int[] SUFFIXES = new int[]{248, 640, 1080, 1280, 1500, 2160};
    /**
     * A timeout on the last source is retried at most RETRY_COUNT times, each after RETRY_DELAY
     * times the try number in milliseconds: 2000, 4000, 6000, then 8000.
     */
    private static final int RETRY_COUNT = 4;
    private static final long RETRY_DELAY = 2000;

    /**
     * Picks the smallest suffix at least minSize; any negative minSize, or one above 2160, yields
     * the largest. Examples: 700 gives "-1080.jpg", 0 gives "-248.jpg", 3000 and -1 give
     * "-2160.jpg".
     */
    @NonNull
    private static String getSuffix(int minSize) {
        String suffix = "-" + SUFFIXES[SUFFIXES.length - 1] + ".jpg";
        if (minSize >= 0) {
            for (int i : SUFFIXES) {
                if (i >= minSize) {
                    suffix = "-" + i + ".jpg";
                    break;
                }
            }
        }
        return suffix;
    }

    /**
     * Maps the size markers to pixels for the blocking load: -1 becomes 2160 and 0 becomes 248.
     * Any other value, including other negatives, is returned unchanged.
     */
    private static int getSize(int minSize) {
        if (minSize == -1) {
            minSize = SUFFIXES[SUFFIXES.length - 1];
        } else if (minSize == 0) {
            minSize = SUFFIXES[0];
        }
        return minSize;
    }

    protected Ideality() {
    }

    /**
     * Copies options and listeners but not the image id, the sources, the counters or the store
     * listener. The transformation list is assigned by reference, so both instances share one list
     * object.
     */
    protected Ideality(Ideality ideality) {
        this.mMinSize = ideality.mMinSize;
        this.mOnCompletionListener = ideality.mOnCompletionListener;
        this.mOnNotLoadedListener = ideality.mOnNotLoadedListener;
        this.mPlaceholder = ideality.mPlaceholder;
        this.mNotClear = ideality.mNotClear;
        this.mImageResId = ideality.mImageResId;
        this.mWide = ideality.mWide;
        this.mTransformationList = ideality.mTransformationList;
        this.mNotLoadedHolder = ideality.mNotLoadedHolder;
        this.mContext = ideality.mContext;
    }

    protected Ideality(String imageId) {
        mImageId = imageId;
    }

    public static Ideality id() {
        return new Ideality();
    }

    public static Ideality id(String imageId) {
        return new Ideality(imageId);
    }

    public static Ideality id(UUID uuid) {
        return new Ideality(Utils.toString(uuid));
    }

    /**
     * URI and URL sources share the key sequence in mSourceCount, so sources() can rebuild the
     * order in which they were added across both maps.
     */
    private Map<Integer, String> mUriMap = new HashMap<>();
    private Map<Integer, String> mUrlMap = new HashMap<>();
    private int mSourceCount = 0;
    /**
     * Index of the source being tried in the list from sources(); the view path advances it on
     * each failure.
     */
    private int mCurrentSource = 0;
    /**
     * Number of timeout retries already scheduled, which also multiplies the retry delay.
     */
    private int mCurrentTry = 0;
    private String mImageId = null;
    /**
     * -1 means no size was chosen and gives the largest suffix; 0 means the smallest.
     * load(ImageView) replaces either with the view width once the view is measured.
     */
    private int mMinSize = -1;
    /**
     * Holds a Fragment, a Context or null; getGlide tests the type to pick the Glide scope.
     */
    private Object mContext;
    /**
     * When set, the view path loads this resource first and uses the URI and URL sources only if
     * it fails.
     */
    private Integer mImageResId;
    private OnCompletionListener mOnCompletionListener;
    private Runnable mOnNotLoadedListener;
    private OnStoreListener mStoreListener = null;
    private Drawable mPlaceholder = null;
    private boolean mNotClear = false;
    private boolean mWide = false;
    private List<BitmapTransformation> mTransformationList = new ArrayList<>();
    /**
     * A String URI or an Integer drawable resource shown when every source fails; null means no
     * fallback.
     */
    private Object mNotLoadedHolder;

    /**
     * The Fragment is checked before Context in getGlide, so a request started with a Fragment is
     * bound to that Fragment.
     */
    public Ideality with(android.support.v4.app.Fragment context) {
        mContext = context;
        return this;
    }

    public Ideality with(android.content.Context context) {
        mContext = context;
        return this;
    }

    //Image source
    public Ideality res(@DrawableRes int resId) {
        mImageResId = resId;
        return this;
    }

    //Image source
    public Ideality uri(Uri uri) {
        if (uri != null) {
            // A null argument is skipped without consuming a key, so the keys stay dense.
            mUriMap.put(mSourceCount++, uri.toString());
        }
        return this;
    }

    //Image source
    public Ideality uri(String uri) {
        if (uri != null) {
            mUriMap.put(mSourceCount++, uri);
        }
        return this;
    }

    //Image source
    public Ideality url(String url) {
        if (url != null) {
            mUrlMap.put(mSourceCount++, url);
        }
        return this;
    }

    //Image source
    public Ideality url(Collection<String> url) {
        if (url != null) {
            for (String s : url) {
                if (s != null) {
                    // Null entries in the collection are skipped, and each other URL takes the
                    // next key in order.
                    mUrlMap.put(mSourceCount++, s);
                }
            }
        }
        return this;
    }

    /**
     * Merges both maps in key order, so a URL added between two URIs keeps its place. URLs that do
     * not look complete get the size suffix; for example, minSize 640 turns "a/b" into
     * "a/b-640.jpg". mUrlMap is emptied afterwards, so a later call returns only the URI entries.
     */
    private List<String> sources() {
        TreeMap<Integer, String> sources = new TreeMap<>();
        sources.putAll(mUriMap);
        // Wide images always use the largest suffix, whatever size was set.
        if (mWide) {
            mMinSize = -1;
        }
        final String suffix = getSuffix(mMinSize);
        for (Map.Entry<Integer, String> entry : mUrlMap.entrySet()) {
            String fullSource = entry.getValue();
            if (!isFullUrl(fullSource)) {
                fullSource = fullSource + suffix;
            }
            sources.put(entry.getKey(), fullSource);
        }
        mUrlMap.clear();
        return new ArrayList<>(sources.values());
    }

    /**
     * Treats a URL as complete when it is null, or when its lower-cased form contains a known
     * image extension or one of the two host fragments; such URLs are used as given.
     */
    private boolean isFullUrl(String fullSource) {
        return fullSource == null || fullSource.toLowerCase().contains(".jpg") || fullSource.toLowerCase().contains(".png") || fullSource.toLowerCase().contains(".jpeg")
                || fullSource.toLowerCase().contains("mycdn.me") || fullSource.toLowerCase().contains("fbcdn.net");
    }

    //Options
    public Ideality sizeDp(int size) {
        mMinSize = ViewHelper.dpToPx(size);
        return this;
    }

    //Options
    public Ideality size(int size) {
        mMinSize = size;
        return this;
    }

    //Options
    public Ideality minSize() {
        // 0 selects the smallest suffix, but load(ImageView) still replaces it with a positive
        // view width.
        mMinSize = 0;
        return this;
    }

    //Options
    public Ideality transformation(int index, BitmapTransformation transformation) {
        // Inserts at a position in the chain; an index beyond the current list size throws, as
        // List.add does.
        mTransformationList.add(index, transformation);
        return this;
    }

    //Options
    public Ideality transformation(BitmapTransformation transformation) {
        mTransformationList.add(transformation);
        return this;
    }

    //Options
    public Ideality transformation(List<BitmapTransformation> transformation) {
        mTransformationList.addAll(transformation);
        return this;
    }

    //Options
    public Ideality circle() {
        return transformation(new CircleTransformation());
    }

    //Options
    public Ideality square() {
        return transformation(new SquareTransformation());
    }

    //Options
    public Ideality round(float percent) {
        return transformation(new RoundTransformation(percent));
    }

    //Options
    public Ideality wide() {
        // Besides adding the crop, the flag makes sources() ask for the largest image and makes
        // load(ImageView) set the view height to half its width.
        mWide = true;
        return transformation(new WideCropTransformation());
    }

    //Options
    public Ideality centerCrop() {
        return transformation(new CenterCrop());
    }

    //Options
    public Ideality fitCenter() {
        mTransformationList.add(new FitCenter(App.getInstance()));
        return this;
    }

    // Listener
    public Ideality store(OnStoreListener listener) {
        this.mStoreListener = listener;
        return this;
    }

    public Ideality placeholder(@DrawableRes int resId) {
        // Resolved at once through the application's resources, so the resource id must exist when
        // this is called.
        this.mPlaceholder = App.getInstance().getResources().getDrawable(resId);
        return this;
    }

    public Ideality placeholder(Drawable placeholder) {
        this.mPlaceholder = placeholder;
        return this;
    }

    /**
     * Clearing the image id turns off the recall check and leaves the view tag null. The flag
     * keeps load(ImageView) from replacing an image the view already shows.
     */
    public Ideality notClear() {
        this.mNotClear = true;
        this.mImageId = null;
        return this;
    }

    // Listener
    public Ideality listener(OnCompletionListener listener) {
        this.mOnCompletionListener = listener;
        return this;
    }

    // Listener
    public Ideality onNotLoadedListener(Runnable listener) {
        this.mOnNotLoadedListener = listener;
        return this;
    }

    private Ideality notLoadedUri(Uri uri) {
        if (uri != null) {
            mNotLoadedHolder = uri.toString();
        }
        return this;
    }

    private Ideality notLoadedResId(@DrawableRes int resId) {
        this.mNotLoadedHolder = resId;
        return this;
    }

    /**
     * An id for which IdealityUtils.getUri returns null falls back to the bundled no-image
     * drawable; otherwise the URI string becomes the holder.
     */
    public Ideality notLoadedImageId(String imageId) {
        Uri uri = IdealityUtils.getUri(imageId);
        return uri == null ? notLoadedResId(R.drawable.white_no_image_placeholder) : notLoadedUri(uri);
    }

    public Ideality notLoadedImageId(UUID imageId) {
        return notLoadedImageId(Utils.toString(imageId));
    }

    /**
     * Returns null only if Glide.with throws; the exception is logged, and every caller then
     * returns without loading.
     */
    private RequestManager getGlide() {
        RequestManager builder = null;
        try {
            if (mContext instanceof Fragment) {
                builder = Glide.with((Fragment) mContext);
            } else if (mContext instanceof Context) {
                builder = Glide.with((Context) mContext);
            } else {
                builder = Glide.with(App.getInstance());
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        return builder;
    }

    /**
     * Tries sources[mCurrentSource] and, through the Glide listener, calls itself again for the
     * next source after a failure. The state of the walk lives in mCurrentSource and mCurrentTry.
     */
    @UiThread
    private void loadInternal(final List<String> sources, final ImageView into) {
        // All sources are used up. The tag is cleared, and the not-loaded listener and holder run
        // only when there was at least one source. With an empty list the placeholder is shown
        // only if the view has no drawable.
        if (mCurrentSource >= sources.size()) {
            Log.d(TAG, "NO any sources FOR " + into);
            into.setTag(R.id.image_view_source_tag, null);
            if (mOnNotLoadedListener != null && !sources.isEmpty()) {
                mOnNotLoadedListener.run();
            }
            if (mNotLoadedHolder != null && !sources.isEmpty()) {
                loadHolder(into);
            } else if (into.getDrawable() == null) {
                into.setImageDrawable(mPlaceholder);
            }
            return;
        } else if (mImageId != null && !(IMAGE + mImageId).equals(into.getTag(R.id.image_view_source_tag))) {
            Log.d(TAG, "Recall detected FOR " + into);
            return;
        }

        final String src = sources.get(mCurrentSource);
        if (PRINT_LOAD_SRC) {
            Tracer.print("load = " + src);
        }
        RequestManager glide = getGlide();
        if (glide == null) return;
        // Both the freshly fetched stream and the disk-cached file are decoded with AT_MOST
        // downsampling, which reduces the image only as far as the target size allows, in
        // ARGB_8888.
        BitmapRequestBuilder<String, Bitmap> builder = glide
                .load(src)
                .asBitmap()
                .imageDecoder(new StreamBitmapDecoder(Downsampler.AT_MOST, Glide.get(App.getInstance()).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888))
                .cacheDecoder(new FileToStreamDecoder<>(new StreamBitmapDecoder(Downsampler.AT_MOST, Glide.get(App.getInstance()).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888)));
        if (!mTransformationList.isEmpty()) {
            builder.transform(mTransformationList.toArray(new BitmapTransformation[mTransformationList.size()]));
        }
        // The placeholder doubles as Glide's error drawable.
        if (mPlaceholder != null) {
            builder.placeholder(mPlaceholder);
            builder.error(mPlaceholder);
        }
        builder
                .animate(R.anim.fade_in_evenly)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        Log.d(TAG, "Load image Exception. url = " + src + (e != null ? "\n" + e.getClass().getName() + ": " + e.getMessage() : ""));
                        // The index moves on first. The retry test then sees a timeout only when
                        // it came from the last source: with two sources, a timeout on the second
                        // makes the index 2, equal to the size.
                        mCurrentSource++;
                        if (e instanceof SocketTimeoutException && mCurrentTry < RETRY_COUNT && mCurrentSource >= sources.size()) {
                            mCurrentTry++;
                            Log.d(TAG, "starting RETRY #" + mCurrentTry + " FOR " + into);
                            // Restarts the whole list from the first source on the main thread
                            // after 2000 * mCurrentTry ms. The recall check at the top of
                            // loadInternal still applies when it fires.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mCurrentSource = 0;
                                    try {
                                        loadInternal(sources, into);
                                    } catch (Exception e) {
                                        Log.d(TAG, "RETRY #" + mCurrentTry + " FAILED: ", e);
                                    }
                                }
                            }, RETRY_DELAY * mCurrentTry);
                            // During the wait, an empty view gets the placeholder, because
                            // returning true below keeps Glide from setting its error drawable.
                            if (into.getDrawable() == null) {
                                into.setImageDrawable(mPlaceholder);
                            }
                        } else {
                            // Either tries the next source or, past the end, runs the not-loaded
                            // handling at the top.
                            loadInternal(sources, into);
                        }
                        // True tells Glide the failure is handled, so it does not update the
                        // target itself.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // A null bitmap counts as a failed source.
                        if (resource == null) {
                            Log.d(TAG, "Load image Exception. Image NULL. url = " + src);
                            mCurrentSource++;
                            loadInternal(sources, into);
                            return true;
                        }
                        // Only images that did not come from the memory cache are handed to the
                        // store listener.
                        if (!isFromMemoryCache) {
                            mayBeStore(resource, src);
                        }
                        if (mOnCompletionListener != null) {
                            // The listener runs on a later message of the current thread's looper,
                            // after Glide has set the image.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnCompletionListener != null) {
                                        mOnCompletionListener.onComplete(resource);
                                    }
                                }
                            });
                        }
                        // False lets Glide put the bitmap into the view with the fade-in
                        // animation.
                        return false;
                    }
                })
                .into(into);
    }

    private void loadHolder(final ImageView into) {
        // The copy has no image id, so the holder load skips the recall check, and no holder of
        // its own, so a failed holder is not loaded again. The highlight is inserted first so it
        // runs before the other transformations.
        Ideality idealityHolder = new Ideality(this);
        idealityHolder.mNotLoadedHolder = null;
        // A String holder becomes the copy's only URI source and an Integer its resource, so the
        // copy's load follows the matching path.
        if (mNotLoadedHolder instanceof String) {
            idealityHolder.uri((String) mNotLoadedHolder);
        } else if (mNotLoadedHolder instanceof Integer) {
            idealityHolder.res((int) mNotLoadedHolder);
        }
        idealityHolder
                .transformation(0, new InProgressHighlight(into))
                .load(into);
    }

    /**
     * Resource path of the view load. The image id check mirrors the recall check of the source
     * path.
     */
    private void loadInternal(final @DrawableRes int imageResId, final ImageView into) {
        if (mImageId != null && !(IMAGE + mImageId).equals(into.getTag(R.id.image_view_source_tag))) {
            Log.d(TAG, "Reuse detected FOR " + into);
            return;
        }
        RequestManager glide = getGlide();
        if (glide == null) return;
        // Downsampler.NONE decodes the resource at its full size, unlike the source paths.
        BitmapRequestBuilder<Integer, Bitmap> builder = glide
                .load(imageResId)
                .asBitmap()
                .imageDecoder(new StreamBitmapDecoder(Downsampler.NONE, Glide.get(App.getInstance()).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888))
                .cacheDecoder(new FileToStreamDecoder<>(new StreamBitmapDecoder(Downsampler.NONE, Glide.get(App.getInstance()).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888)));
        if (!mTransformationList.isEmpty()) {
            builder.transform(mTransformationList.toArray(new BitmapTransformation[mTransformationList.size()]));
        }
        if (mPlaceholder != null) {
            builder.placeholder(mPlaceholder);
            builder.error(mPlaceholder);
        }
        builder
                .animate(R.anim.fade_in_evenly)
                .listener(new RequestListener<Integer, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                        Log.d(TAG, "Load image Exception. res = " + imageResId, e);
                        // A failed resource falls through to the URI and URL sources, from the
                        // first; the resource is not one of them.
                        loadInternal(sources(), into);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // On success only the completion listener is notified; resources are never
                        // passed to mayBeStore.
                        if (mOnCompletionListener != null) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnCompletionListener != null) {
                                        mOnCompletionListener.onComplete(resource);
                                    }
                                }
                            });
                        }
                        return false;
                    }
                })
                .into(into);
    }

    /**
     * Blocking fetch of one string source at size x size; get() waits for Glide to finish, so this
     * belongs on a worker thread.
     */
    private Bitmap loadInternal(int size, final String src) throws InterruptedException, ExecutionException {
        if (PRINT_LOAD_SRC) {
            Tracer.print("load = " + src);
        }
        RequestManager glide = getGlide();
        if (glide == null) return null;
        BitmapRequestBuilder<String, Bitmap> builder = glide
                .load(src)
                .asBitmap()
                .imageDecoder(new StreamBitmapDecoder(Downsampler.AT_MOST, Glide.get(App.getInstance()).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888))
                .cacheDecoder(new FileToStreamDecoder<>(new StreamBitmapDecoder(Downsampler.AT_MOST, Glide.get(App.getInstance()).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888)));
        if (!mTransformationList.isEmpty()) {
            builder.transform(mTransformationList.toArray(new BitmapTransformation[mTransformationList.size()]));
        }
        if (mPlaceholder != null) {
            builder.placeholder(mPlaceholder);
            builder.error(mPlaceholder);
        }
        // Both callbacks return false, so Glide completes the future. A failure then surfaces as
        // ExecutionException from get(), and a success returns the bitmap after any storing.
        return builder.listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(final Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (!isFromMemoryCache) {
                    mayBeStore(resource, src);
                }
                return false;
            }
        }).into(size, size)
                .get();
    }

    /**
     * Blocking counterpart for a drawable resource, with no storing and with the same exception
     * rules as the string version.
     */
    private Bitmap loadInternal(int size, @DrawableRes int imageResId) throws InterruptedException, ExecutionException {
        RequestManager glide = getGlide();
        if (glide == null) return null;
        BitmapRequestBuilder<Integer, Bitmap> builder = glide
                .load(imageResId)
                .asBitmap()
                .imageDecoder(new StreamBitmapDecoder(Downsampler.AT_MOST, Glide.get(App.getInstance()).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888))
                .cacheDecoder(new FileToStreamDecoder<>(new StreamBitmapDecoder(Downsampler.AT_MOST, Glide.get(App.getInstance()).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888)));
        if (!mTransformationList.isEmpty()) {
            builder.transform(mTransformationList.toArray(new BitmapTransformation[mTransformationList.size()]));
        }
        if (mPlaceholder != null) {
            builder.placeholder(mPlaceholder);
            builder.error(mPlaceholder);
        }
        return builder.listener(new RequestListener<Integer, Bitmap>() {
            @Override
            public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(final Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(size, size)
                .get();
    }

    /**
     * Starts the asynchronous load into a view. When the view's tag already equals IMAGE plus this
     * id, it is treated as the same request and nothing new is loaded.
     */
    @UiThread
    public void load(ImageView into) {
        boolean reuse = false;
        // With a null id the key is "image#null"; the tag is set to null in that case, so such a
        // request is never taken for a reuse.
        String reuseKey = IMAGE + mImageId;
        if (reuseKey.equals(into.getTag(R.id.image_view_source_tag))) {
            reuse = true;
        }

        // The width is 0 before layout, and then the size from the options is kept. Example: width
        // 720 with mMinSize -1 gives 720, so sources() picks "-1080.jpg".
        int imageViewSize = into.getWidth();
        if (imageViewSize > 0 && mMinSize <= 0) {
            mMinSize = imageViewSize;
        }

        // Wide views get half their width as height, for example 1080 wide becomes 540 high, using
        // the configured size when the view is not measured yet.
        if (mWide && (imageViewSize > 0 || mMinSize > 0)) {
            int width;
            if (imageViewSize > 0) {
                width = imageViewSize;
            } else {
                width = mMinSize;
            }
            into.getLayoutParams().height = width / 2;
            into.requestLayout();
        }

        // The placeholder replaces the old image unless this is a reuse or notClear() was set, and
        // an empty view always gets it.
        if ((!reuse && !mNotClear) || into.getDrawable() == null) {
            into.setImageDrawable(mPlaceholder);
        }

        // The tag must be written before the loads start, because the recall check compares
        // against it.
        if (mImageId != null) {
            into.setTag(R.id.image_view_source_tag, IMAGE + mImageId);
        } else {
            into.setTag(R.id.image_view_source_tag, null);
        }

        // A resource, when set, is tried before the URI and URL sources.
        if (!reuse) {
            if (mImageResId != null) {
                loadInternal(mImageResId, into);
            } else {
                loadInternal(sources(), into);
            }
        }
    }

    /**
     * Blocking load for worker threads. It returns the first bitmap that loads or null, and on
     * success it also posts the bitmap to the completion listener on the main looper.
     */
    @WorkerThread
    public Bitmap load() {
        // -1 and 0 become 2160 and 248 pixels, since there is no view width here to go by.
        int size = getSize(this.mMinSize);
        List<String> sources = sources();
        // Nothing is attempted and null is returned when sources() is empty.
        if (!sources.isEmpty()) {
            // Pass 0 tries the resource and then the sources. Pass 1 swaps in the not-loaded
            // holder and draws it with the in-progress highlight.
            for (int i = 0; i < 2; i++) {
                if (i == 1) {
                    if (!sources.isEmpty()) {
                        sources.clear();
                        // A String holder becomes the only source. An Integer replaces the
                        // resource id, and the cleared list leaves nothing else to try.
                        if (mNotLoadedHolder != null) {
                            if (mNotLoadedHolder instanceof String) {
                                sources.add((String) mNotLoadedHolder);
                            } else if (mNotLoadedHolder instanceof Integer) {
                                mImageResId = (Integer) mNotLoadedHolder;
                            }
                            // The highlight is inserted first so it runs before the other
                            // transformations. It is size x size, for example 248 x 248 after
                            // minSize().
                            mTransformationList.add(0, new InProgressHighlight(size, size));
                        }
                    }
                }
                // In pass 1 the resource is tried again when no holder was set, because
                // mImageResId keeps its earlier value.
                if (mImageResId != null) {
                    Bitmap load = null;
                    try {
                        load = loadInternal(size, mImageResId);
                    } catch (InterruptedException | ExecutionException e) {
                        // ignored; the sources below are tried next
                    }
                    if (load != null) {
                        if (mOnCompletionListener != null) {
                            final Bitmap finalLoad = load;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnCompletionListener != null) {
                                        mOnCompletionListener.onComplete(finalLoad);
                                    }
                                }
                            });
                        }
                        return load;
                    }
                }
                // Sources are tried strictly in order, and each failure is swallowed so the next
                // one is tried.
                for (String source : sources) {
                    Bitmap load = null;
                    try {
                        load = loadInternal(size, source);
                    } catch (InterruptedException | ExecutionException e) {
                        // ignored; the next source is tried
                    }
                    if (load != null) {
                        if (mOnCompletionListener != null) {
                            final Bitmap finalLoad = load;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnCompletionListener != null) {
                                        mOnCompletionListener.onComplete(finalLoad);
                                    }
                                }
                            });
                        }
                        return load;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs load() on a new thread and delivers the result to the given listener on the main
     * looper.
     */
    @UiThread
    public void load(final OnCompletionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load();
                // On success load() has already posted the stored listener.
                if (listener != null && (bitmap == null || listener != mOnCompletionListener)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(bitmap);
                        }
                    });
                }
                // The stored listener is told of a failure here only when it is a different
                // object; when it is the same one, the block above has already told it.
                if (bitmap == null && mOnCompletionListener != null && listener != mOnCompletionListener) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnCompletionListener != null) {
                                mOnCompletionListener.onComplete(bitmap);
                            }
                        }
                    });
                }
            }
        })
                .start();
    }

    @UiThread
    public void onlyLoad() {
        // Runs load() off the main thread and discards the result, so only the stored completion
        // listener receives the bitmap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load();
                // On success load() has already posted the listener; only a failure is posted here.
                if (bitmap == null && mOnCompletionListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnCompletionListener != null) {
                                mOnCompletionListener.onComplete(bitmap);
                            }
                        }
                    });
                }
            }
        })
                .start();
    }

    /**
     * Hands a freshly fetched bitmap to the store listener on a new thread. Bitmaps whose source
     * was added through uri() are skipped, as only other sources are stored.
     */
    private void mayBeStore(final Bitmap bitmap, final String src) {
        if (mStoreListener != null && !mUriMap.values().contains(src)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file comes from the listener, and whatever IdealityUtils.saveImage
                    // returns is passed back to onStore.
                    mStoreListener.onStore(IdealityUtils.saveImage(mStoreListener.getFile(), bitmap));
                    Log.d(TAG, "Image was stored. Source:" + src);
                }
            })
                    .start();
        }
    }

    /**
     * Decides the target file when constructed and receives the saved image through onStore. The
     * default onStore does nothing, so callers override it to use the result.
     */
    public static class OnStoreListener {

        private File mFile = null;

        /**
         * The default constructor gets a new file keyed by the current time in milliseconds.
         */
        public OnStoreListener() {
            this.mFile = IdealityUtils.newImageFile(new Date().getTime());
        }

        public OnStoreListener(Long imageTimestamp) {
            mFile = IdealityUtils.getImageFile(imageTimestamp.longValue());
        }

        public OnStoreListener(String picId) {
            mFile = IdealityUtils.getImageFile(picId);
        }

        public void onStore(Uri uri) {
        }

        public File getFile() {
            return mFile;
        }
    }

    public interface OnCompletionListener {
        void onComplete(Bitmap bitmap);
    }

    /**
     * Supplies the application context to Glide's BitmapTransformation constructor, so subclasses
     * need no context argument.
     */
    private abstract static class Transformation extends BitmapTransformation {
        public Transformation() {
            super(App.getInstance());
        }
    }

    public static class CircleTransformation extends Transformation {

        /**
         * A null input yields null; otherwise the circular crop is left to IdealityUtils.circle.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return toTransform == null ? null : IdealityUtils.circle(toTransform);
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache keys, and it is the class name here.
            return getClass().getName();
        }
    }

    public static class SquareTransformation extends Transformation {

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return toTransform == null ? null : IdealityUtils.square(toTransform);
        }

        @Override
        public String getId() {
            return getClass().getName();
        }
    }

    public static class RoundTransformation extends Transformation {

        private float mPercent;

        public RoundTransformation(float percent) {
            mPercent = percent;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // mPercent is passed unchanged to IdealityUtils.round.
            return toTransform == null ? null : IdealityUtils.round(toTransform, mPercent);
        }

        @Override
        public String getId() {
            return getClass().getName();
        }
    }

    private class WideCropTransformation extends Transformation {

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Only the requested output width is passed on; the height used comes from
            // IdealityUtils.wide.
            return toTransform == null ? null : IdealityUtils.wide(toTransform, outWidth);
        }

        @Override
        public String getId() {
            return getClass().getName();
        }
    }

    /**
     * Crops to exactly outWidth x outHeight and takes the target bitmap from Glide's pool when one
     * fits.
     */
    public class CenterCrop extends Transformation {

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The config falls back to ARGB_8888 when the source bitmap reports none.
            final Bitmap toReuse = pool.get(outWidth, outHeight,
                    toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
            final Bitmap transformed = TransformationUtils.centerCrop(toReuse, toTransform, outWidth, outHeight);
            // When centerCrop did not draw into the pooled bitmap, for example because the input
            // already had the target size, that bitmap goes back to the pool, or is recycled if
            // the pool refuses it.
            if (toReuse != null && toReuse != transformed) {
                if (!pool.put(toReuse)) {
                    toReuse.recycle();
                }
            }
            return transformed;
        }

        @Override
        public String getId() {
            return getClass().getName();
        }
    }

    /**
     * Overlays a translucent color and, when it fits, an in-progress label on an image scaled to a
     * fixed size. The two label bitmaps are rendered once per process in the static block.
     */
    public static class InProgressHighlight extends Transformation {

        private final Point mSize;
        /**
         * Read once at class load, like the label bitmaps below.
         */
        private static final int bgColor = ViewHelper.getColor(R.color.white_alpha_x2);
        private static final Point mTextSize;
        private static Bitmap text;
        private static final Point mTextSize2Lines;
        private static Bitmap text2Lines;

        static {
            // The labels are rendered from R.layout.text_view with the application context. Each
            // one's measured size is kept so transform can check whether it fits.
            LayoutInflater inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            TextView view = (TextView) inflater.inflate(R.layout.text_view, null);
            view.setText(R.string.photo_in_progress_label);
            view.setTextColor(ViewHelper.getColor(R.color.text_color));
            ViewHelper.fixViewSize(view);
            mTextSize = new Point(view.getWidth(), view.getHeight());
            text = ViewHelper.getViewBitmap(view);

            TextView view2 = (TextView) inflater.inflate(R.layout.text_view, null);
            view2.setText(R.string.photo_in_progress_label_2lines);
            view2.setTextColor(ViewHelper.getColor(R.color.text_color));
            ViewHelper.fixViewSize(view2);
            mTextSize2Lines = new Point(view2.getWidth(), view2.getHeight());
            text2Lines = ViewHelper.getViewBitmap(view2);
        }

        /**
         * Takes the view's size after ViewHelper.fixViewSize, so the overlay matches the view and
         * not Glide's output size.
         */
        public InProgressHighlight(ImageView viewForBitmap) {
            ViewHelper.fixViewSize(viewForBitmap);
            mSize = new Point(viewForBitmap.getWidth(), viewForBitmap.getHeight());
        }

        /**
         * Used by the blocking load, which has no view and passes the square request size.
         */
        public InProgressHighlight(int w, int h) {
            mSize = new Point(w, h);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The result size comes from mSize; outWidth and outHeight are ignored. The one-line
            // label is preferred, then the two-line one. Example: mSize 300x200 with a one-line
            // label of 320x40 and a two-line one of 180x80 gets the two-line label.
            Bitmap scaled = IdealityUtils.scaleBitmap(toTransform, mSize);
            return lessOrEquals(mTextSize, mSize) ?
                    IdealityUtils.joinLayers(scaled,
                            new ColorDrawable(bgColor),
                            text)
                    : lessOrEquals(mTextSize2Lines, mSize)
                    ? IdealityUtils.joinLayers(scaled,
                    new ColorDrawable(bgColor),
                    text2Lines) :
                    IdealityUtils.joinLayers(scaled, new ColorDrawable(bgColor));
        }

        /**
         * True only when a fits within b in both width and height.
         */
        public boolean lessOrEquals(Point a, Point b) {
            return a.x <= b.x && a.y <= b.y;
        }

        @Override
        public String getId() {
            return getClass().getName();
        }
    }
}
