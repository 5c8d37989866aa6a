/*
 * Plain stand-in for the Fabric SDK, which no registry here serves: starting the kits does
 * nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Entry point for starting kits such as Crashlytics.
 */
public class Fabric {

    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        return sInstance;
    }
}
