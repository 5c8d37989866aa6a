package com.gartefen.main;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.gartefen.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 95;
    public static final String VERSION_NAME = "3.0";
    public static final String APP_NAME = "Customer";
    public static final int APP_VERSION_TYPE = 0;
    public static final String UTM = "";
}
