/*
 * Static helpers that check runtime permissions against the App context and ask for missing ones
 * through an Activity. ensurePermission checks first, requests only on a miss, then checks again
 * and returns that result. The location and storage methods are fixed permission sets passed into
 * these helpers.
 */
package com.gartefen.main.util.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.gartefen.main.App;

import xyz.truenight.utils.log.Tracer;

public class PermissionHelper {

	/**
	 * The grant result comes back to the Activity's permission callback under this request code.
	 */
	private static final int PERMISSION_REQUEST_CODE = 191;

	public static boolean hasPermission(String permission) {
		Context context = App.getInstance();
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns true only if every permission is granted; an empty list returns true.
	 */
	public static boolean hasPermission(String... permissions) {
		for (String perm : permissions) {
			if (!hasPermission(perm)) {
				return false;
			}
		}
		return true;
	}

	public static void requestPermissions(Context context, String... permissions) {
		// Contexts that are not an Activity get no request, and an exception from the request is
		// only logged.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			try {
				ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
			} catch (Exception e) {
				Tracer.e(e);
			}
		}
	}

	public static boolean ensurePermission(Context context, String... permissions) {
		boolean hasPermission = hasPermission(permissions);
		if (!hasPermission) {
			requestPermissions(context, permissions);
			// This re-reads the current state; a choice made later in the system dialog reaches
			// the Activity callback, not this return value.
			hasPermission = hasPermission(permissions);
		}
		return hasPermission;
	}

	public static boolean ensureLocationPermissions(Context context) {
		return PermissionHelper.ensurePermission(context, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public static boolean hasLocationPermissions() {
		return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public static boolean ensureMemoryPermissions(Context context) {
		return PermissionHelper.ensurePermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

}
