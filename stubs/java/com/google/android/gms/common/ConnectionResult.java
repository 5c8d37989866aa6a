/*
 * Plain stand-in for Google Play services base (play-services-basement), which no registry here
 * serves: result codes of the availability check.
 */
package com.google.android.gms.common;

/**
 * Result codes; the stand-in only ever reports SUCCESS.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
