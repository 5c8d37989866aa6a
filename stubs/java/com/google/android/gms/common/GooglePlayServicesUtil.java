/*
 * Plain stand-in for Google Play services base (play-services-basement), which no registry here
 * serves: the availability check, which always passes.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * The maps, analytics and push stand-ins need nothing installed, so services count as available.
 */
public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Only SUCCESS is ever reported, and that is no error to recover from.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
