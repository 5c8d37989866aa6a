/*
 * Hosts a payment page in a WebView inside a dialog and reports the outcome when the dialog
 * closes. The page link comes from setLink and is loaded once in onCreateView, so it has to be set
 * before the dialog is shown. URL interception in the WebViewClient marks acceptance and closes
 * the dialog on the payment success, payment failure or store-host URLs. onDismiss then calls
 * either the accept or the decline listener, depending on mAccepted. Page and resource load events
 * drive the pull-to-refresh spinner through one main-thread Handler, and pulling to refresh
 * reloads the page.
 */
package com.gartefen.main.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartefen.main.R;
import com.gartefen.main.model.Link;
import com.gartefen.main.util.helper.ViewHelper;

import xyz.truenight.utils.log.Log;

public class PayDialog extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = PayDialog.class.getSimpleName();

    private OnActionListener mAcceptListener;
    private OnActionListener mDeclineListener;
    private String mLink;
    /**
     * Set to true by any intercepted URL containing "success" or by onAccepted, and never reset,
     * so it alone decides which listener onClosed calls.
     */
    private boolean mAccepted = false;

    private WebView webView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_NoPadding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pay_dialog, null);
        final SwipeRefreshLayout swipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(rootView);
        swipeRefreshLayout.setOnRefreshListener(this);
        final Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(mainToolbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A single Handler carries every spinner update, so removeCallbacksAndMessages(null) can
        // drop all pending show and hide posts at once.
        final Handler handler = new Handler(Looper.getMainLooper());

        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.d(TAG, "onProgressChanged, progress: " + progress);
                // At 100 percent, any pending post is dropped and the spinner is hidden one second
                // later; below 100 it is shown. Swipe is disabled while the spinner runs, so a
                // pull cannot start another reload mid-load.
                if (progress == 100) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setEnabled(true);
                                swipeRefreshLayout.setRefreshing(false);
                                Log.d(TAG, "progress visible: false");
                            }
                        }
                    }, 1000);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setEnabled(false);
                                swipeRefreshLayout.setRefreshing(true);
                                Log.d(TAG, "progress visible: true");
                            }
                        }
                    });
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Checked before the branches below, so every URL containing "success" counts as
                // accepted, whichever branch then handles it.
                if (s.contains("success")) {
                    mAccepted = true;
                }
                // The three matched cases close the dialog and return false, leaving the URL to
                // the WebView. Any other URL is loaded into this same WebView and consumed by
                // returning true, so navigation stays inside the dialog.
                if (s.contains("/payment/success")) {
                    onAccepted();
                } else if (s.contains("/payment/failure")) {
                    onCanceled();
                } else if (s.contains("store.example")) {
                    dismiss();
                } else {
                    Log.d(TAG, "Load started, URL: " + s);
                    webView.loadUrl(s);
                    return true;
                }
                return false;
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
                // Each resource load cancels the pending hide, shows the spinner and schedules a
                // fresh hide one second later. The spinner therefore stays up until resource loads
                // pause for a second.
                handler.removeCallbacksAndMessages(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setEnabled(false);
                            swipeRefreshLayout.setRefreshing(true);
                            Log.d(TAG, "progress visible: true");
                        }
                    }
                });
                Log.d(TAG, "Load, URL: " + s);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setEnabled(true);
                            swipeRefreshLayout.setRefreshing(false);
                            Log.d(TAG, "progress visible: false");
                        }
                    }
                }, 1000);
            }
        });
        // JavaScript is enabled before the load so the page's scripts run; mLink is read here and
        // nowhere else.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(mLink);

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the current page, and the spinner then follows the same load
        // callbacks as the first load.
        webView.reload();
    }

    /**
     * Exactly one of the two listeners is chosen, by mAccepted; if no listener is set for that
     * outcome, nothing happens.
     */
    private void onClosed() {
        if (mAccepted) {
            if (mAcceptListener != null) {
                mAcceptListener.done();
            }
        } else {
            if (mDeclineListener != null) {
                mDeclineListener.done();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    public PayDialog setAcceptPayListener(OnActionListener acceptListener) {
        mAcceptListener = acceptListener;
        return this;
    }

    public PayDialog setDeclinePayListener(OnActionListener declineListener) {
        mDeclineListener = declineListener;
        return this;
    }

    // The listener runs once, from onDismiss through onClosed.
    public void onAccepted() {
        mAccepted = true;
        dismiss();
    }

    private void onCanceled() {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onClosed();
    }

    public boolean isAccepted() {
        return mAccepted;
    }

    /**
     * Both setLink forms return this for chaining; the Link form keeps only the link's location.
     */
    public PayDialog setLink(String link) {
        this.mLink = link;
        return this;
    }

    public PayDialog setLink(Link link) {
        this.mLink = link.getLocation();
        return this;
    }

    public void show(FragmentManager fragmentManager) {
        // Tags the fragment with the class name.
        super.show(fragmentManager, getClass().getSimpleName());
    }


    public interface OnActionListener {
        void done();
    }
}
