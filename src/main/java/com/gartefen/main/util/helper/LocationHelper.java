/*
 * Finds the device's location in two ways: static helpers pick the best cached fix from the GPS,
 * network and passive providers, and an instance registers live updates once location permissions
 * are held or granted. setOnLocationChangedListener combines the two, delivering a cached fix at
 * once or else listening until the first live fix and then unregistering.
 * OnLocationChangedListener carries the removal action that setUpdates installs, so
 * removeLocationListener works only after setUpdates has run. getMyLocation puts a user-chosen
 * location from FilterStorage ahead of the device fix and caches the latest fix there.
 */
package com.gartefen.main.util.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.gartefen.main.model.SimpleLocation;
import com.gartefen.main.storage.FilterStorage;

import xyz.truenight.utils.PermissionRequest;
import xyz.truenight.utils.log.Tracer;

public class LocationHelper {

    private static final String TAG = LocationHelper.class.getSimpleName();

    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    /**
     * Returns the distance in metres, taken from the first slot of the array that
     * Location.distanceBetween fills.
     */
    public static double distanceBetween(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        float[] results = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
        return results[0];
    }

    /**
     * Sets up the manager and the forwarding listener that setUpdates needs, then registers at
     * once or after a permission prompt. If permission is denied, nothing is registered and the
     * callback never fires.
     */
    public void setLocationListener(final Activity context, final OnLocationChangedListener listener) {
        Tracer.print("setLocationListener()");
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        mLocationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                Tracer.print("onStatusChanged()");
            }

            public void onProviderEnabled(String provider) {
                Tracer.print("onProviderEnabled");
            }

            public void onProviderDisabled(String provider) {
                Tracer.print("onProviderDisabled");
            }
        };

        if (PermissionRequest.hasAllPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            setUpdates(listener);
        } else {
            PermissionRequest.getPermission(context,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, new PermissionRequest.Response() {
                        @Override
                        public void permissionGranted() {
                            LocationHelper.this.setUpdates(listener);
                        }

                        @Override
                        public void permissionDenied() {
                        }
                    });
        }
    }

    public void setUpdates(OnLocationChangedListener listener) {
        // Each call replaces the removal action, so removeLocationListener detaches only the
        // listener of the latest setUpdates call on this helper.
        listener.onRemove = new Runnable() {
            @Override
            public void run() {
                mLocationManager.removeUpdates(mLocationListener);
            }
        };

        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // A zero interval and zero distance ask for every fix the provider produces; the same
            // listener is shared by every enabled provider, so one removeUpdates detaches it from
            // all of them.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
        }
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
        }
        if (mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mLocationListener);
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The passive provider is not counted; only GPS or network make location count as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns null without location permission or when no provider has a cached fix. Fixes younger
     * than ten minutes are preferred in the order GPS, network, passive; when all are older, the
     * most recent one wins.
     */
    public static Location getBestLocation(Context context) {

        if (!PermissionHelper.hasLocationPermissions()) {
            return null;
        }

        Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER, context);
        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER, context);
        Location passiveLocation = getLocationByProvider(LocationManager.PASSIVE_PROVIDER, context);
        // if we have only one location available, the choice is easy
        if (gpsLocation == null && passiveLocation == null) {
            Tracer.print("No GPS Location available.");
            return networkLocation;
        }
        if (networkLocation == null && passiveLocation == null) {
            Tracer.print("No Network Location available");
            return gpsLocation;
        }
        if (gpsLocation == null && networkLocation == null) {
            Tracer.print("No Network Location available");
            return passiveLocation;
        }
        // a location is considered 'old' if it is older than ten minutes
        long oldTime = System.currentTimeMillis() - 600000L;
        boolean gpsOld = (gpsLocation == null) || gpsLocation.getTime() < oldTime;
        boolean networkOld = (networkLocation == null) || networkLocation.getTime() < oldTime;
        boolean passiveOld = (passiveLocation == null) || passiveLocation.getTime() < oldTime;
        // Each flag is true only when that provider has a fix newer than the cutoff.
        boolean c1 = !gpsOld && gpsLocation != null,
                c2 = !networkOld && networkLocation != null,
                c3 = !passiveOld && passiveLocation != null;

        if (c1) {
            Tracer.print("Returning current GPS Location");
            return gpsLocation;
        } else if (c2) {
            Tracer.print("GPS is old, Network is current, returning network");
            return networkLocation;
        } else if (c3) {
            Tracer.print("GPS and network are old, Passive is current, returning passive");
            return passiveLocation;
        }
        // all are old: pick the most recent available one
        boolean c4 = networkLocation != null && (gpsLocation == null || gpsLocation.getTime() <= networkLocation.getTime());
        boolean c5 = passiveLocation != null && (gpsLocation == null || gpsLocation.getTime() <= passiveLocation.getTime());

        // No other fix is at least as new as GPS, for example GPS 300, network 200, passive 150,
        // so GPS is the newest.
        if (!c4 && !c5) {
            Tracer.print("All are old, returning gps(newer)");
            return gpsLocation;
        }

        c4 = networkLocation == null;
        // Ties go to passive, because passive is returned when its time is equal to or later than
        // network's.
        c5 = !c4 && passiveLocation != null && networkLocation.getTime() <= passiveLocation.getTime();

        if (c4 || c5) {
            Tracer.print("All are old, returning passive(newer)");
            return passiveLocation;
        } else {
            Tracer.print("All are old, returning network(newer)");
            return networkLocation;
        }
    }

    /**
     * Returns null for a disabled provider, and also when the provider name is rejected with
     * IllegalArgumentException.
     */
    private static Location getLocationByProvider(String provider, Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (!locationManager.isProviderEnabled(provider)) {
            return null;
        }

        try {
            if (locationManager.isProviderEnabled(provider)) {
                location = locationManager.getLastKnownLocation(provider);
            }
        } catch (IllegalArgumentException e) {
            Tracer.print("Cannot access Provider " + provider);
        }
        return location;
    }

    /**
     * A cached fix is delivered synchronously on the caller's thread; otherwise a new helper
     * listens and stops its updates on the first fix it receives.
     */
    public static void setOnLocationChangedListener(final Activity context,
                                                    final OnLocationChangedListener listener) {
        final Location bestLocation = getBestLocation(context);
        if (bestLocation != null) {
            listener.onLocationChanged(bestLocation);
        } else {
            final LocationHelper locationHelper = new LocationHelper();
            locationHelper.setLocationListener(context, new OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Tracer.print("location = " + location);
                    listener.onLocationChanged(location);
                    removeLocationListener();
                }
            });
        }
    }

    /**
     * Without a new fix this returns whatever GPS location was saved earlier, which may be stale.
     */
    public static SimpleLocation getMyLocation(Context context) {
        if (FilterStorage.isUseCustomLocationFilter()) {
            return FilterStorage.getSelectedMyLocation();
        } else {
            Location location = LocationHelper.getBestLocation(context);
            if (location != null) {
                FilterStorage.saveLastGpsLocation(new SimpleLocation(location));
            }
            return FilterStorage.getLastGpsLocation();
        }
    }

    /**
     * Also false when location permissions are missing, since getBestLocation then returns null.
     */
    public static boolean hasProviderLocation(Context context) {
        return getBestLocation(context) != null;
    }

    public static abstract class OnLocationChangedListener {
        /**
         * Set only by setUpdates; until then removeLocationListener has nothing to run.
         */
        private Runnable onRemove;

        public abstract void onLocationChanged(Location location);

        public void removeLocationListener() {
            onRemove.run();
        }
    }
}
