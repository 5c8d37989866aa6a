/*
 * Plain stand-in for Google Analytics (play-services-analytics), which no registry here serves:
 * hands out trackers and sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.UUID;

/**
 * Keeps the dispatch period and gives trackers sharing one client id for the process.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final String mClientId = UUID.randomUUID().toString();
    private int mLocalDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        mLocalDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker();
        tracker.set("&tid", trackingId);
        tracker.set("&cid", mClientId);
        return tracker;
    }
}
