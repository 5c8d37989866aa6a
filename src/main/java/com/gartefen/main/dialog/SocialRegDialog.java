/*
 * Shows a social sign-in page in a WebView inside a dialog and watches its navigations for a
 * provider callback URL. A URL with a code stores that code and notifies the accept listener. A
 * URL with access_denied dismisses the dialog, so the decline listener fires from onDismiss. The
 * swipe-refresh spinner doubles as the loading indicator, driven by page progress and resource
 * loads through one main-thread Handler. setLink must be called before the view is created, since
 * onCreateView loads mLink once. mAccepted is shared between onAccepted and onClosed so that a
 * dismissal after acceptance does not also report a decline.
 */
package com.gartefen.main.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslError;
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
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.util.helper.UrlHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.view.SwipeRefreshTopLayout;

import xyz.truenight.utils.log.Log;
import xyz.truenight.utils.log.Tracer;

public class SocialRegDialog extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = SocialRegDialog.class.getSimpleName();

    /**
     * Both listeners are invoked with a null View, so they must not rely on their argument.
     */
    private View.OnClickListener mAcceptListener;
    private View.OnClickListener mDeclineListener;

    private WebView webView;
    private SwipeRefreshTopLayout swipeRefreshLayout;

    private String mLink;
    /**
     * Null until a callback URL carrying a code is intercepted; read by callers through getCode.
     */
    private String mCode;
    /**
     * Set only by onAccepted and never reset; onClosed reads it to decide whether to report a
     * decline.
     */
    private boolean mAccepted = false;


    public SocialRegDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built in onCreateDialog, so it belongs here and
        // not in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_NoPadding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pay_dialog layout is reused, and its title is replaced with the login string on the
        // next line.
        View rootView = inflater.inflate(R.layout.pay_dialog, null);
        ((TextView) rootView.findViewById(R.id.screenTitleTextView)).setText(R.string.title_login);
        swipeRefreshLayout = (SwipeRefreshTopLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent_main, R.color.black_alpha_x2);
        // Pulling down calls onRefresh, which reloads the current page.
        swipeRefreshLayout.setOnRefreshListener(this);
        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(mainToolbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A single handler serves both clients, so removeCallbacksAndMessages(null) drops every
        // pending show or hide task and the latest event wins.
        final Handler handler = new Handler(Looper.getMainLooper());
        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                Log.d(TAG, "onProgressChanged, progress: " + progress);
                // At 100 the hide is delayed 1000 ms. If a new resource starts loading within that
                // second, onLoadResource clears the pending hide and shows the spinner again.
                if (progress == 100) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (swipeRefreshLayout.isRefreshing()) {
                                // Swipe is disabled while the spinner shows and re-enabled only on
                                // hide, so the user cannot trigger a reload during a load.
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
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors are only traced here; the default handling still runs.
                Tracer.print();
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Tracer.print();
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Tracer.print();
                // The super call keeps WebViewClient's default behaviour, which cancels the load
                // on a certificate error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Tracer.config().threadInfo().print("url = " + url);

                try {
                    // The same check covers three provider paths. For example,
                    // ".../api/beta/auth/vk/login/code?code=abc" matches, and the query map yields
                    // mCode "abc".
                    if (url.contains("/api/beta/auth/vk/login/code?code=")
                            || url.contains("/api/beta/auth/fb/login/code?code=")
                            || url.contains("/api/beta/auth/ok/login/code?code=")) {
                        mCode = UrlHelper.getUrlQueryMap(url).get("code");
                        Tracer.print("code " + mCode);

                        // onAccepted is posted so it runs after this callback returns. Returning
                        // true stops the WebView from loading the callback URL itself.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                onAccepted();
                            }
                        });
                        return true;
                    } else if (url.contains("/api/beta/auth/ok/login/code?error=access_denied")
                            || url.contains("/api/beta/auth/vk/login/code?error=access_denied")
                            || url.contains("/api/beta/auth/fb/login/code?error=access_denied")
                            ) {
                        // onCanceled is posted in the same way; it dismisses the dialog, and the
                        // decline listener fires from onDismiss.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                onCanceled();
                            }
                        });
                        return true;
                    }
                } catch (Exception e) {
                    // On any exception the URL falls through and is loaded normally below.
                    Tracer.e(e);
                }

                Log.d(TAG, "Load started, URL: " + url);
                // Every other URL is loaded manually in this same WebView, and true tells the
                // WebView not to handle it again.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Each resource load clears pending tasks, shows the spinner and schedules a hide
                // 1000 ms later. The spinner therefore hides one second after the last resource in
                // a burst.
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
                Log.d(TAG, "Load, URL: " + url);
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

            @Override
            public void onPageFinished(WebView view, String url) {
                Tracer.print("url = " + url);
                super.onPageFinished(view, url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each open and each refresh fetch the page again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The link must already be set through setLink, since it is read only here.
        webView.loadUrl(mLink);
        Tracer.print("mLink = " + mLink);
        return rootView;
    }

    /**
     * Runs on every dismissal. Unless onAccepted has already called the accept listener, it calls
     * the decline listener, and passes a null view.
     */
    private void onClosed() {
        if (!mAccepted) {
            if (mDeclineListener != null) mDeclineListener.onClick(null);
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onClosed runs on every dismissal, whether from the toolbar, onCanceled or the caller.
        onClosed();
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }

    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, this.getClass().getSimpleName());
    }

    public void onAccepted() {
        // The null check allows onAccepted to be called before the view exists. The spinner is
        // left showing and the dialog stays open; dismissing it is up to the caller.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(true);
        }
        // The flag is set before the listener runs, so if the listener dismisses the dialog,
        // onClosed sees it and skips the decline listener.
        mAccepted = true;
        if (mAcceptListener != null) mAcceptListener.onClick(null);
    }

    private void onCanceled() {
        // onDismiss calls onClosed, which notifies the decline listener.
        dismiss();
    }


    /**
     * Setters return this so they can be chained before show.
     */
    public SocialRegDialog setAcceptRegListener(View.OnClickListener acceptListener) {
        this.mAcceptListener = acceptListener;
        return this;
    }

    public SocialRegDialog setDeclineRegListener(View.OnClickListener declineListener) {
        this.mDeclineListener = declineListener;
        return this;
    }

    public SocialRegDialog setLink(String link) {
        mLink = link;
        return this;
    }

    public boolean isAccepted() {
        return mAccepted;
    }

    public String getCode() {
        return mCode;
    }
}
