/*
 * Drives one screen's loading state by showing or hiding a progress view, an empty placeholder, a
 * no-network placeholder and a set of content views. Callers pick a Mode, directly or derived from
 * an ErrorResponse, a boolean or an arbitrary result object, and setMode stores it and posts the
 * actual view changes to the main thread. Views come from init (looked up by id) or the individual
 * setters and must be in place before the posted apply runs. In the server-error path the stored
 * ErrorResponse is consumed and passed to AlertHelper.
 */
package com.gartefen.main.util.helper;

import android.animation.Animator;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.view.SimpleAnimatorListener;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class LoadHelper {

    private static final AtomicInteger msLastInstanceNumber = new AtomicInteger();
    private final int mInstanceNumber = msLastInstanceNumber.incrementAndGet();
    private final Runnable mApplyRunnable = new Runnable() {
        @Override
        public void run() {
            applyMode();
        }
    };
    /**
     * Bound to the main looper, so applyMode always runs on the UI thread even when setMode is
     * called from a background thread.
     */
    private final Handler mHandler;
    /**
     * Holds the latest requested mode; the posted runnable reads it at run time, so it applies
     * whatever was set last, not what was set when it was posted.
     */
    private final AtomicReference<Mode> mModeRef = new AtomicReference<>();
    private final AtomicReference<ErrorResponse> mErrorResponseRef = new AtomicReference<>();
    @Nullable
    private View progress;
    @Nullable
    private View emptyPlaceholder;
    @Nullable
    private View noNetworkPlaceholder;
    /**
     * Starts empty so setContentVisibility does nothing until setContent supplies views.
     */
    View[] content = new View[0];

    public LoadHelper() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public LoadHelper(View view) {
        this();
        init(view);
    }

    /**
     * Any id that is absent leaves its field null, and the visibility setters then skip that view.
     */
    public void init(View view) {
        progress = view.findViewById(R.id.progress);
        if (progress == null) {
            // Falls back to a swipe-refresh container, which setProgressVisibility drives through
            // its refreshing flag instead of its visibility.
            progress = view.findViewById(R.id.swipeRefreshLayout);
        }
        emptyPlaceholder = view.findViewById(R.id.emptyPlaceholder);
        noNetworkPlaceholder = view.findViewById(R.id.noNetworkPlaceholder);
    }

    public void setContent(View... view) {
        content = view;
    }

    public void setProgress(View progress) {
        this.progress = progress;
    }

    private void setProgressVisibility(boolean visible) {
        if (progress != null) {
            if (progress instanceof SwipeRefreshLayout) {
                // Only toggles refreshing when the state actually differs, and never changes the
                // container's own visibility.
                if (((SwipeRefreshLayout) progress).isRefreshing() != visible) {
                    ((SwipeRefreshLayout) progress).setRefreshing(visible);
                }
            } else {
                progress.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setNoNetworkPlaceholderVisibility(boolean visible) {
        if (noNetworkPlaceholder != null) {
            noNetworkPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setEmptyPlaceholderVisibility(boolean visible) {
        if (emptyPlaceholder != null) {
            emptyPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setContentVisibility(boolean visible) {
        setContentVisibility(visible, false);
    }

    /**
     * Hidden content ends INVISIBLE rather than GONE, so it keeps its layout space.
     */
    public void setContentVisibility(final boolean visible, boolean animate) {
        for (final View v : content) {
            // Cancels any fade still running on this view so it cannot overwrite the alpha or
            // visibility chosen now.
            v.animate().cancel();
            // A view already at the target alpha is skipped, visibility included: with visible
            // true, alpha 1 gives -1 and nothing happens, while alpha 0.5 gives 1 and the view is
            // shown.
            float newAlpha = v.getAlpha() == (visible ? 1.f : 0.f) ? -1 : visible ? 1.f : 0.f;
            if (newAlpha != -1) {
                if (animate) {
                    if (visible) {
                        // Made visible before fading in so the alpha change can be seen; when
                        // fading out, INVISIBLE is set only once the animation ends.
                        v.setVisibility(View.VISIBLE);
                    }
                    v.animate().alpha(visible ? 1.f : 0.f).setDuration(300).setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!visible) {
                                v.setVisibility(View.INVISIBLE);
                            }
                        }
                    }).start();
                } else {
                    v.setAlpha(visible ? 1.f : 0.f);
                    v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    public void setMode(boolean loadResultEmpty) {
        // true maps to EMPTY_RESULTS_LOADED, false to RESULTS_LOADED.
        setMode(loadResultEmpty ? Mode.EMPTY_RESULTS_LOADED : Mode.RESULTS_LOADED);
    }

    public void setMode(ErrorResponse errorResponse) {
        setMode(Mode.get(errorResponse), errorResponse);
    }

    public void setMode(ErrorResponse errorResponse, boolean loadResultEmpty) {
        setMode(Mode.get(errorResponse, loadResultEmpty), errorResponse);
    }

    /**
     * The error is stored before the mode so that the posted apply can read it.
     */
    public void setMode(Mode mode, ErrorResponse errorResponse) {
        setError(errorResponse);
        setMode(mode);
    }

    public void setError(ErrorResponse error) {
        mErrorResponseRef.set(error);
    }

    /**
     * Removing the pending runnable first collapses rapid calls into one apply, for example
     * LOADING then RESULTS_LOADED in one frame applies RESULTS_LOADED only.
     */
    public void setMode(Mode mode) {
        mModeRef.set(mode);
        mHandler.removeCallbacks(mApplyRunnable);
        mHandler.post(mApplyRunnable);
    }

    /**
     * Null means loaded, any Boolean (true or false) means UPDATING, and an ErrorResponse is
     * mapped through Mode.get; any other type is ignored and the mode stays unchanged.
     */
    public void setMode(Object data) {
        if (data == null) {
            setMode(Mode.RESULTS_LOADED);
        } else if (data instanceof Boolean) {
            setMode(Mode.UPDATING);
        } else if (data instanceof ErrorResponse) {
            setMode(Mode.get(((ErrorResponse) data)), ((ErrorResponse) data));
        }
    }

    @UiThread
    private void applyMode() {
        Mode mode = mModeRef.get();
        try {
            switch (mode) {
                case LOADING:
                    setProgressVisibility(true);
                    setNoNetworkPlaceholderVisibility(false);
                    setEmptyPlaceholderVisibility(false);
                    setContentVisibility(false);
                    break;
                case UPDATING:
                    setProgressVisibility(true);
                    setNoNetworkPlaceholderVisibility(false);
                    setEmptyPlaceholderVisibility(false);
                    setContentVisibility(true, true);
                    break;
                case RESULTS_LOADED:
                    setProgressVisibility(false);
                    setNoNetworkPlaceholderVisibility(false);
                    setEmptyPlaceholderVisibility(false);
                    setContentVisibility(true, true);
                    break;
                case EMPTY_RESULTS_LOADED:
                    setProgressVisibility(false);
                    setNoNetworkPlaceholderVisibility(false);
                    setEmptyPlaceholderVisibility(true);
                    setContentVisibility(false);
                    break;
                case SERVER_ERROR:
                case NONE:
                    setProgressVisibility(false);
                    setNoNetworkPlaceholderVisibility(false);
                    setEmptyPlaceholderVisibility(false);
                    setContentVisibility(false, true);
                    // The error is taken and cleared, so each one is reported once; re-applying
                    // this mode later, for example through update, reports UNKNOWN_ERROR unless
                    // setError is called again.
                    ErrorResponse errorResponse = mErrorResponseRef.getAndSet(null);
                    if (errorResponse == null) {
                        errorResponse = ErrorResponse.UNKNOWN_ERROR;
                    }
                    AlertHelper.serverErrorHandle(errorResponse);
                    break;
                case NO_NETWORK:
                    setProgressVisibility(false);
                    setNoNetworkPlaceholderVisibility(true);
                    setEmptyPlaceholderVisibility(false);
                    setContentVisibility(false, true);
                    break;
            }
        } catch (NullPointerException e) {
            // no mode set yet; nothing to apply
        }
    }

    public Mode getMode() {
        return mModeRef.get();
    }

    public void setEmptyPlaceholder(String text, @DrawableRes int iconRes) {
        // Only a TextView can show the text and icon; any other placeholder view is left
        // untouched.
        if (emptyPlaceholder instanceof TextView) {
            ((TextView) emptyPlaceholder).setText(text);
            ((TextView) emptyPlaceholder).setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
    }

    public void setEmptyPlaceholder(@StringRes int textRes, @DrawableRes int iconRes) {
        setEmptyPlaceholder(App.getInstance().getString(textRes), iconRes);
    }

    /**
     * Re-posts the current mode, which is useful after views were swapped; does nothing while no
     * mode has been set.
     */
    public void update() {
        Mode initMode = getMode();
        if (initMode != null) {
            setMode(initMode);
        }
    }

    public enum Mode {
        UPDATING,
        LOADING,
        RESULTS_LOADED,
        EMPTY_RESULTS_LOADED,
        NO_NETWORK,
        SERVER_ERROR,
        NONE;

        /**
         * NONE is not counted as an error here, although applyMode handles it the same way as
         * SERVER_ERROR.
         */
        public boolean isError() {
            return this == SERVER_ERROR || this == NO_NETWORK;
        }

        public boolean isLoaded() {
            return this == RESULTS_LOADED || this == EMPTY_RESULTS_LOADED;
        }

        public static Mode get(ErrorResponse errorResponse) {
            return get(errorResponse, false);
        }

        /**
         * Codes are compared rather than instances, and errorResponse must not be null. NONE or
         * CANCELED yield a loaded mode (empty when emptyResponse is true), the NO_NETWORK code
         * yields NO_NETWORK and every other code yields SERVER_ERROR.
         */
        public static Mode get(ErrorResponse errorResponse, boolean emptyResponse) {
            if (ErrorResponse.NONE.getCode() != errorResponse.getCode() && ErrorResponse.CANCELED.getCode() != errorResponse.getCode()) {
                if (ErrorResponse.NO_NETWORK.getCode() == errorResponse.getCode()) {
                    return NO_NETWORK;
                } else return SERVER_ERROR;
            } else {
                return emptyResponse ? EMPTY_RESULTS_LOADED : RESULTS_LOADED;
            }
        }
    }

    public void setEmptyPlaceholder(View vg) {
        this.emptyPlaceholder = vg;
    }

    public void setNoNetworkPlaceholder(View vg) {
        this.noNetworkPlaceholder = vg;
    }
}
