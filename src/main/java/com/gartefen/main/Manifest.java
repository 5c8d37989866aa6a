/*
 * Holds the app-specific permission name as a constant nested under permission.
 */
package com.gartefen.main;

/**
 * Definitions of manifest's constants
 */
public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.gartefen.app.permission.C2D_MESSAGE";
    }
}
