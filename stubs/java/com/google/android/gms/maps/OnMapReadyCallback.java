/*
 * Stand-in for Google Maps (play-services-maps), whose served build needs AndroidX and cannot sit in a support-library Fragment: told when the map can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
