/*
 * Stand-in for Google Maps (play-services-maps), whose served build needs AndroidX and cannot sit in a support-library Fragment: a camera move to apply.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Either a camera position, or bounds to fit with a padding in pixels.
 */
public final class CameraUpdate {

    final CameraPosition mPosition;
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        mPosition = position;
        mBounds = bounds;
        mPadding = padding;
    }
}
