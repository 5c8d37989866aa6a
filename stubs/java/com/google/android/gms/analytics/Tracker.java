/*
 * Plain stand-in for Google Analytics (play-services-analytics), which no registry here serves:
 * a tracker that keeps its fields and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the fields set on it; hits given to send are dropped.
 */
public class Tracker {

    private final Map<String, String> mFields = new HashMap<>();
    private boolean mAdvertisingIdCollection;
    private boolean mAutoActivityTracking;

    Tracker() {
    }

    public synchronized void set(String key, String value) {
        mFields.put(key, value);
    }

    public synchronized String get(String key) {
        return mFields.get(key);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }

    public void send(Map<String, String> params) {
    }
}
