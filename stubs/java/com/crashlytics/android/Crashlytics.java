/*
 * Plain stand-in for Crashlytics, which no registry here serves: the kit object and a log call
 * that reports nothing.
 */
package com.crashlytics.android;

/**
 * The crash-reporting kit given to Fabric.with; log messages are dropped.
 */
public class Crashlytics {

    public Crashlytics() {
    }

    public static void log(String message) {
    }
}
