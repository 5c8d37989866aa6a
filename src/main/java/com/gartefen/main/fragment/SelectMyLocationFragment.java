/*
 * Lets the user choose the location the filter uses: either the device position, shown as a
 * marker, or a custom point picked by panning the map under a fixed center pin or through an
 * address search screen. onCreateView adds a map child fragment, and setMapParameters configures
 * the map once it is ready. The mode flag and the pending location live in FilterStorage. Every
 * camera move triggers a delayed reverse geocode of the map center, which rewrites the pending
 * location and the address text. The action button commits the pending location and closes, and
 * onResume takes back an address picked on the search screen.
 */
package com.gartefen.main.fragment;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.SearchAddressActivity;
import com.gartefen.main.model.AddressAction;
import com.gartefen.main.model.SimpleLocation;
import com.gartefen.main.storage.FilterStorage;
import com.gartefen.main.storage.UserStorage;
import com.gartefen.main.util.GoogleGeocoder;
import com.gartefen.main.util.helper.LocationHelper;
import com.gartefen.main.util.helper.RequestHelper;

import xyz.truenight.utils.PermissionRequest;
import xyz.truenight.utils.interfaces.Consumer;

/**
 * Registered as the map's camera listener in setMapParameters, so every camera move restarts the
 * delayed geocode in detectLocation, including the moves this class makes itself through
 * showObject.
 */
public class SelectMyLocationFragment extends Fragment implements GoogleMap.OnCameraChangeListener {


    /**
     * Stays null until onMapReady, and every method that touches the map checks it first, so
     * clicks before the map loads only update the stored flags and views.
     */
    private GoogleMap mGoogleMap;
    /**
     * Marker at the device position, added in centerMap and read by mDetectMyLocationRunnable to
     * set its title from a geocoded address.
     */
    private Marker mMarker;
    /**
     * Set only when the search screen is launched, so onResume reads the pending address action on
     * the return from that screen and not on every resume.
     */
    private boolean mAddressSearch;


    View myPositionLayout;
    View customAddressLayout;
    View myPositionCheckedImageView;
    View customAddressCheckedImageView;
    TextView addressTextView;
    FloatingActionButton selectLocationActionButton;
    /**
     * Pin drawn over the map center in custom mode, so the camera target under it is the point
     * that gets geocoded.
     */
    ImageView staticMarkerImageView;


    public static SelectMyLocationFragment newInstance() {
        SelectMyLocationFragment fragment = new SelectMyLocationFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_location, container, false);
        // Without Play Services no map is added and mGoogleMap stays null, so all map operations
        // below are skipped.
        if (RequestHelper.checkPlayServices(getActivity())) {
            SupportMapFragment mapFragment = (SupportMapFragment) Fragment.instantiate(App.getInstance(),
                    SupportMapFragment.class.getName());
            getChildFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commitAllowingStateLoss();
            // The replace transaction is not run synchronously, so the lookup is posted to the
            // main looper and pending transactions are executed before the fragment is fetched by
            // container id.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getFragmentManager().executePendingTransactions();
                    SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapContainer);
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // The map is stored before setMapParameters runs because that method
                            // and everything it calls read it from the field.
                            mGoogleMap = googleMap;
                            setMapParameters();
                        }
                    });

                }
            });
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        myPositionLayout = view.findViewById(R.id.myPositionLayout);
        myPositionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPositionSelected(view);
            }
        });
        customAddressLayout = view.findViewById(R.id.customAddressLayout);
        customAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressEditTextSelected(view);
            }
        });
        myPositionCheckedImageView = view.findViewById(R.id.myPositionCheckedImageView);
        customAddressCheckedImageView = view.findViewById(R.id.customAddressCheckedImageView);
        addressTextView = (TextView) view.findViewById(R.id.addressTextView);
        selectLocationActionButton = (FloatingActionButton) view.findViewById(R.id.selectLocationActionButton);
        selectLocationActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLocation(view);
            }
        });
        staticMarkerImageView = (ImageView) view.findViewById(R.id.staticMarkerImageView);
        view.findViewById(R.id.editCustomLocationImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editCustomLocation(view);
            }
        });
        // The button starts hidden and show() brings it in 200 ms after the view is created.
        selectLocationActionButton.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectLocationActionButton.show();
            }
        }, 200);
        // Sets the option alphas from the stored mode flag before the map exists, so the toggle is
        // right even while the map is loading.
        updateLocationSwitcher();
    }

    /**
     * The my-location layer is enabled right away if both location permissions are held; otherwise
     * it is enabled in the grant callback, and a denial leaves it off. The order at the end
     * matters: setZoom first moves the camera at its current target to the chosen zoom, and then
     * centerMap moves to the location while keeping that zoom.
     */
    private void setMapParameters() {
        if (mGoogleMap != null) {
            if (PermissionRequest.hasAllPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                mGoogleMap.setMyLocationEnabled(true);
            } else {
                PermissionRequest.getPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, new PermissionRequest.Response() {
                    @Override
                    public void permissionGranted() {
                        mGoogleMap.setMyLocationEnabled(true);
                    }

                    @Override
                    public void permissionDenied() {

                    }
                });

            }
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
            mGoogleMap.getUiSettings().setCompassEnabled(true);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.setOnCameraChangeListener(this);
            setZoom();
            centerMap();
        }
    }

    /**
     * Zooms out to 10 when custom mode has no pending location, because centerMap then falls back
     * to SimpleLocation.MOSCOW; otherwise it uses street level 17.
     */
    private void setZoom() {
        boolean selectCustomLocation = FilterStorage.isUseCustomLocationFilter() && FilterStorage.getTempMyLocation() == null;
        showObject(selectCustomLocation ? 10f : 17f, false);
    }

    /**
     * The chosen option is shown at full opacity and the other at 0.3.
     */
    private void updateLocationSwitcher() {
        boolean isUseCustomLocationFilter = FilterStorage.isUseCustomLocationFilter();
        if (isUseCustomLocationFilter) {
            myPositionCheckedImageView.setAlpha(.3f);
            customAddressCheckedImageView.setAlpha(1f);
        } else {
            myPositionCheckedImageView.setAlpha(1f);
            customAddressCheckedImageView.setAlpha(.3f);
        }
    }

    /**
     * All other overloads end here; the method animates the camera or jumps it depending on
     * animate.
     */
    public void showObject(LatLng latLng, float zoom, boolean animate) {
        if (mGoogleMap == null) {
            return;
        }
        CameraPosition position = new CameraPosition.Builder().target(latLng)
                .zoom(zoom)
                .build();
        if (animate) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }

    }

    public void showObject(double lat, double lng, float zoom, boolean animate) {
        LatLng latLng = new LatLng(lat, lng);
        showObject(latLng, zoom, animate);
    }

    /**
     * Keeps the current zoom, so centering after setZoom does not undo the zoom level set there.
     */
    public void showObject(double lat, double lng, boolean animate) {
        if (mGoogleMap == null) {
            return;
        }
        LatLng latLng = new LatLng(lat, lng);
        showObject(latLng, mGoogleMap.getCameraPosition().zoom, animate);
    }

    /**
     * Keeps the current camera target and changes only the zoom.
     */
    public void showObject(float zoom, boolean animate) {
        if (mGoogleMap == null) {
            return;
        }
        showObject(mGoogleMap.getCameraPosition().target, zoom, animate);
    }

    /**
     * The whole map is cleared first, so at most one marker exists; the caller adds the returned
     * options to the map.
     */
    private MarkerOptions createMarker(double latitude, double longitude) {
        clearMarker();
        LatLng latlng = new LatLng(latitude, longitude);
        MarkerOptions options = new MarkerOptions().position(latlng)
                .infoWindowAnchor(0.5f, 0.5f)
                .title(App.getInstance().getString(R.string.spotting));
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pointer_big));
        return options;
    }

    /**
     * GoogleMap.clear removes every marker and other overlay, not only mMarker.
     */
    private void clearMarker() {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
    }

    /**
     * Stores device mode, refreshes the toggle and recenters on the device position.
     */
    public void myPositionSelected(View view) {
        FilterStorage.setUseCustomLocationFilter(false);
        updateLocationSwitcher();
        centerMap();
    }

    /**
     * Stores custom mode, refreshes the toggle and recenters on the pending location.
     */
    public void addressEditTextSelected(View view) {
        FilterStorage.setUseCustomLocationFilter(true);
        updateLocationSwitcher();
        centerMap();
    }

    /**
     * Copies the pending location into the selected one and then closes the screen through a back
     * press.
     */
    public void selectLocation(View view) {
        FilterStorage.setSelectedMyLocation(FilterStorage.getTempMyLocation());
        getActivity().onBackPressed();
    }

    public void editCustomLocation(View view) {
        // SearchAddressFragment edits the pending address action; onResume takes its pick back.
        SimpleLocation current = FilterStorage.getTempMyLocation();
        // With no pending location the search screen starts from SimpleLocation.MOSCOW.
        UserStorage.setPendingAddressAction(new AddressAction(AddressAction.Action.EDIT,
                current != null ? current : SimpleLocation.MOSCOW, 0));
        mAddressSearch = true;
        startActivity(new Intent(getActivity(), SearchAddressActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reading, so a later resume does not apply the same pick
        // again.
        if (mAddressSearch) {
            mAddressSearch = false;
            FilterStorage.setTempMyLocation(UserStorage.getPendingAddressAction().getLocation());
        }
        // Runs on every resume, so the address text and camera reflect whatever the pending
        // location is now.
        updateCustomLocationText();
        centerMap(false);
    }

    /**
     * Capitalizes only the first character, for example "main st" becomes "Main st"; an empty line
     * is shown as is, and with no pending location the previous text stays.
     */
    private void updateCustomLocationText() {
        SimpleLocation simpleLocation = FilterStorage.getTempMyLocation();
        if (simpleLocation != null){
            String googleFormattedAddress = simpleLocation.line;
            if (googleFormattedAddress.length() > 0)
                googleFormattedAddress = Character.toUpperCase(googleFormattedAddress.charAt(0)) + googleFormattedAddress.substring(1);
            addressTextView.setText(googleFormattedAddress);
        }
    }

    private void centerMap() {
        centerMap(false);
    }

    /**
     * In custom mode the pin is shown, markers are cleared, and the camera moves to the pending
     * location or to SimpleLocation.MOSCOW. In device mode the pin is hidden, a marker is placed
     * at the device position, and its title is geocoded after 200 ms. With no device position the
     * map is cleared.
     */
    private void centerMap(boolean animate) {
        if (mGoogleMap != null) {
            if (FilterStorage.isUseCustomLocationFilter()) {
                staticMarkerImageView.setVisibility(View.VISIBLE);
                clearMarker();
                SimpleLocation tempMyLocation = FilterStorage.getTempMyLocation();
                if (tempMyLocation == null){
                    tempMyLocation = SimpleLocation.MOSCOW;
                }
                showObject(tempMyLocation.latitude, tempMyLocation.longitude, animate);
            } else {
                staticMarkerImageView.setVisibility(View.GONE);
                SimpleLocation myLocation = LocationHelper.getMyLocation(getActivity());
                if (myLocation != null) {
                    MarkerOptions marker = createMarker(myLocation.getLatitude(), myLocation.getLongitude());
                    mMarker = mGoogleMap.addMarker(marker);
                    showObject(myLocation.getLatitude(), myLocation.getLongitude(), animate);
                    mHandler.postDelayed(mDetectMyLocationRunnable, 200);
                } else {
                    clearMarker();
                }
            }
        }
    }

    /**
     * Main-thread handler for all delayed geocoding, emptied in onDestroyView.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Geocodes the current camera target and saves the result as the pending location; the text
     * update is posted through mHandler so it runs on the main thread whatever thread delivers the
     * result, and a null result changes nothing.
     */
    private Runnable mDetectLocationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mGoogleMap != null) {
                GoogleGeocoder.geocode(mGoogleMap.getCameraPosition().target, new Consumer<Address>() {
                    @Override
                    public void consume(Address data) {
                        if (data != null) {
                            SimpleLocation simpleLocation = GoogleGeocoder.simpleLocation(data);
                            FilterStorage.setTempMyLocation(simpleLocation);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateCustomLocationText();
                                }
                            });
                        }
                    }
                });
            }
        }
    };


    /**
     * Sets the marker's title to the formatted address of its position.
     */
    private final Runnable mDetectMyLocationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMarker != null){
                GoogleGeocoder.geocode(mMarker.getPosition(), new Consumer<Address>() {
                    @Override public void consume(Address arg) {
                        mMarker.setTitle(GoogleGeocoder.formatAddress(arg));
                    }
                });
            }
        }
    };

    /**
     * Cancels any pending geocode before posting a new one, so a run of camera moves gives a
     * single geocode; moves at 0, 100 and 250 ms give one geocode at 550 ms.
     */
    public void detectLocation() {
        mHandler.removeCallbacks(mDetectLocationRunnable);
        mHandler.postDelayed(mDetectLocationRunnable, 300);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        detectLocation();
    }

    @Override
    public void onDestroyView() {
        // Drops every pending runnable on mHandler, so no delayed geocode starts after the views
        // are gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so PermissionRequest can call the Response passed in setMapParameters.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
