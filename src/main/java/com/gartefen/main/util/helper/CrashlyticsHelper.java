/*
 * Starts Crashlytics through Fabric and forwards log messages to it, but only when the app is not
 * a debug build; in debug builds both methods do nothing.
 */
package com.gartefen.main.util.helper;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.gartefen.main.App;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsHelper {

    public static void init(Application application) {
        if (!App.getInstance().isDebug()) {
            Fabric.with(application, new Crashlytics());
        }
    }

    public static void log(String message) {
        if (!App.getInstance().isDebug()) {
            Crashlytics.log(message);
        }
    }
}
