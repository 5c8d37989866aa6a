/*
 * Stand-in for Google Maps (play-services-maps), whose served build needs AndroidX and cannot sit in a support-library Fragment: a marker on the map.
 */
package com.google.android.gms.maps.model;

/**
 * A marker added by GoogleMap.addMarker; it keeps the options it was made from.
 */
public final class Marker {

    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private String mTitle;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
