/*
 * Stand-in for Google Maps (play-services-maps), whose served build needs AndroidX and cannot sit in a support-library Fragment: the map's state (camera, markers, listeners) behind the stand-in map view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera position and the markers and calls the listeners. Camera moves take effect at
 * once (animated moves too) and are followed by onCameraChange; the map view redraws from this
 * state. Positions use the Web Mercator projection with 256-dp tiles.
 */
public final class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final int TILE_SIZE_DP = 256;

    private final MapView mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean mMyLocationEnabled;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapLoadedCallback mOnMapLoadedCallback;

    GoogleMap(MapView view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        mMarkers.clear();
        mView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.mPosition != null ? update.mPosition : fit(update.mBounds, update.mPadding);
        mCameraPosition = new CameraPosition(position.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        mView.invalidate();
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Moves at once and then reports the move finished.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    /**
     * The callback runs once the map view has been laid out; if it already has, it runs on the
     * next main-loop pass.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
        if (callback != null && mView.isLaidOutWithSize()) {
            mView.post(new Runnable() {
                @Override
                public void run() {
                    fireMapLoaded();
                }
            });
        }
    }

    void fireMapLoaded() {
        OnMapLoadedCallback callback = mOnMapLoadedCallback;
        mOnMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    List<Marker> getMarkers() {
        return mMarkers;
    }

    /**
     * The camera showing the whole of the bounds inside the view less the padding.
     */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        double west = mercatorX(bounds.southwest.longitude);
        double east = mercatorX(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double density = mView.getResources().getDisplayMetrics().density;
        double width = Math.max(1, mView.getWidth() - 2 * padding) / density;
        double height = Math.max(1, mView.getHeight() - 2 * padding) / density;
        double zoomX = east - west > 0 ? log2(width / (TILE_SIZE_DP * (east - west))) : MAX_ZOOM;
        double zoomY = south - north > 0 ? log2(height / (TILE_SIZE_DP * (south - north))) : MAX_ZOOM;
        double centerX = (west + east) / 2;
        LatLng center = new LatLng(latitude((north + south) / 2), (centerX % 1) * 360 - 180);
        return new CameraPosition(center, (float) Math.min(zoomX, zoomY));
    }

    /**
     * World size in pixels at the current zoom.
     */
    double worldSize() {
        return TILE_SIZE_DP * Math.pow(2, mCameraPosition.zoom) * mView.getResources().getDisplayMetrics().density;
    }

    /**
     * Longitude as a fraction of the world width, 0 at -180.
     */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * Latitude as a fraction of the world height, 0 at the top.
     */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
