/*
 * Sets up the Tune SDK with fixed advertiser and conversion keys and measures sessions from an
 * activity. Errors from either call are logged, never thrown.
 */
package com.gartefen.main.util.helper;

import android.app.Activity;
import android.content.Context;

import com.gartefen.main.storage.Credentials;
import com.tune.Tune;

import xyz.truenight.utils.log.Log;

public class TuneAnalytics {

    private static final String ADVERTISER_ID = "YOUR_ADVERTISER_ID";
    private static final String CONVERSION_KEY = "YOUR_CONVERSION_KEY";

    public static void start(Context context) {
        try {
            Tune.init(context, ADVERTISER_ID, CONVERSION_KEY);
            // Marks the user as existing only if logged in when start runs.
            if (Credentials.isLoggedIn()) {
                Tune.getInstance().setExistingUser(true);
            }
        } catch (Exception e) {
            Log.e("TuneAnalytics/start", e);
        }
    }

    public static void session(Activity activity) {
        try {
            // Skips measuring when Tune has no instance, for example before start succeeded.
            if (Tune.getInstance() != null) {
                Tune.getInstance().setReferralSources(activity);
                Tune.getInstance().measureSession();
            }
        } catch (Exception e) {
            Log.e("TuneAnalytics/session", e);
        }
    }
}
