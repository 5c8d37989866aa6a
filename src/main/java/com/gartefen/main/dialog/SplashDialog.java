/*
 * Shows a full-screen splash animation that dismisses itself. The GIF is chosen by the app's
 * customer flag and loaded into a GifWebView, and dismissal is scheduled SPLASH_DISPLAY_LENGTH ms
 * after the page finishes. If the layout lacks that view, the timer starts at view creation
 * instead. The dialog cannot be cancelled by the user; on destroy it pauses the web view and shows
 * the system bars again.
 */
package com.gartefen.main.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.view.GifWebView;

public class SplashDialog extends DialogFragment {
    /**
     * Delay in milliseconds, counted from the end of the GIF page load, or from view creation when
     * there is no GIF view.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 2200;

    private Dialog dialog;
    private GifWebView gifWebView;

    public SplashDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_NoPadding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_splash, null);

        gifWebView = (GifWebView) rootView.findViewById(R.id.gifWebView);

        if (gifWebView != null) {
            String s = App.getInstance().isCustomer() ? "splash.gif" : "splash_seller.gif";
            gifWebView.loadUrl(s);
            gifWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // new Handler() binds to the calling thread's looper, which for onPageFinished
                    // is the main thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // Exceptions from a late dismiss are swallowed;
                                // DialogFragment.dismiss throws, for example, once the host state
                                // has been saved.
                                SplashDialog.this.dismiss();
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    }, SPLASH_DISPLAY_LENGTH);
                }
            });
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        SplashDialog.this.dismiss();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);

        // windowAnimations takes a style resource holding the enter and exit animations for this
        // window.
        dialog.getWindow().getAttributes().windowAnimations = R.style.SplashTheme; //style id

        // Back presses and outside touches do not close it; only the timer does.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is paused so the GIF stops running once the dialog is gone.
        if (gifWebView != null) {
            gifWebView.onPause();
        }
        ViewHelper.showBars(getActivity().getWindow());
    }

    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, this.getClass().getSimpleName());
    }
}
