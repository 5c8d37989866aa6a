/*
 * Displays an image from the app's assets inside a web view, with a white background and the cache
 * cleared on creation. loadUrl is overridden, so any value passed to it is treated as an asset
 * path and wrapped in a small centred HTML page. This is how the path constructor shows its image.
 */
package com.gartefen.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressWarnings("unused")
public class GifWebView extends WebView {

    private static final int COLOR = 0xffffffff;

    public GifWebView(Context context) {
        super(context);
        clearCache(true);
        getSettings();
        setBackgroundColor(COLOR);
    }

    public GifWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearCache(true);
        getSettings();
        setBackgroundColor(COLOR);
    }

    public GifWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearCache(true);
        getSettings();
        setBackgroundColor(COLOR);
    }

    @TargetApi(21)
    public GifWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        clearCache(true);
        getSettings();
        setBackgroundColor(COLOR);
    }

    public GifWebView(Context context, String path) {
        super(context);
        clearCache(true);
        loadUrl(path);
        WebSettings settings = getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings();
        setBackgroundColor(COLOR);
    }

    @Override
    public void loadUrl(String url) {
        String code = "<img height=\"256\" width=\"256\" src=\"file:///android_asset/" + url + "\">";
        code = "<html><body width=\"100%\" style=\"text-align: center\">" + code + "</body></html>";

        this.loadDataWithBaseURL(null, code, "text/html", "utf-8", null);
    }
}
