/*
 * Plain stand-in for the Tune attribution SDK, which no registry here serves: it keeps its flags
 * and measures nothing.
 */
package com.tune;

import android.app.Activity;
import android.content.Context;

/**
 * Null from getInstance until init is called.
 */
public class Tune {

    private static Tune sInstance;

    private boolean mExistingUser;

    private Tune() {
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        if (sInstance == null) {
            sInstance = new Tune();
        }
        return sInstance;
    }

    public static synchronized Tune getInstance() {
        return sInstance;
    }

    public void setExistingUser(boolean existingUser) {
        mExistingUser = existingUser;
    }

    public void setReferralSources(Activity activity) {
    }

    public void measureSession() {
    }
}
