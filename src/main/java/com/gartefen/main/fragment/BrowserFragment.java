/*
 * Shows a titled page in a WebView with JavaScript enabled, loading the link passed in the
 * arguments, and reloads it on pull-to-refresh. Title and link strings are stored in the Bundle by
 * newInstance, read in onCreate and used in onCreateView. The chrome client's progress updates and
 * the web client's resource loads both post to one main-looper Handler. That handler shows the
 * refresh spinner at once and hides it a second after loading goes quiet. Because pending tasks
 * are cleared before a hide is posted, only the latest hide is waiting at any time.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.util.helper.ViewHelper;

import xyz.truenight.utils.log.Log;

public class BrowserFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = BrowserFragment.class.getSimpleName();
    private String mLink;
    private String mTitle;

    private WebView webView;

    private static final String ARG_LINK = "link_arg";
    private static final String ARG_TITLE = "title_arg";

    public BrowserFragment() {

    }

    public static BrowserFragment newInstance(@StringRes int title, @StringRes int link) {
        // Resource IDs are turned into strings through the application instance when the fragment
        // is created, so the arguments hold plain text.
        return newInstance(App.getInstance().getString(title), App.getInstance().getString(link));
    }

    public static BrowserFragment newInstance(String title, String link) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LINK, link);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLink = getArguments().getString(ARG_LINK);
            mTitle = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_rules, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.screenTitleTextView);
        title.setText(mTitle);

        final SwipeRefreshLayout swipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(rootView);
        swipeRefreshLayout.setOnRefreshListener(this);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        // One handler serves both clients, so removeCallbacksAndMessages(null) cancels pending
        // spinner tasks from either.
        final Handler handler = new Handler(Looper.getMainLooper());
        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.d(TAG, "onProgressChanged, progress: " + progress);
                // At 100 the pending tasks are cleared and a hide is scheduled 1000 ms later; e.g.
                // progress 10, 60, 100 shows the spinner at 10, does nothing at 60 since it is
                // already showing, and hides it one second after 100 unless newer work clears that
                // task.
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
                                // Swiping is disabled while the spinner shows, so no refresh
                                // gesture starts mid-load; the hide task enables it again.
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
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView, and returning true tells
                // WebView the host handled it.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
                // Each resource load cancels pending tasks, shows the spinner and schedules a
                // fresh hide 1000 ms later, so a burst of loads keeps the spinner up until a
                // second passes without a new one.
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
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(mLink);

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Reloads the current page; the spinner is then driven by the two clients above.
        webView.reload();
    }
}
