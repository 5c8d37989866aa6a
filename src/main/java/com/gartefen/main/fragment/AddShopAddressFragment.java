/*
 * Lets the user pick, edit or delete a shop address on a map. A fixed marker image sits over the
 * map, the map center is reverse-geocoded into the address field, and the user can type the line
 * and a comment or open an address search screen. State is shared through UserStorage: getAddress
 * stores a pending AddressAction before the fragment exists, and the fields, map centering and
 * geocoding all read and rewrite that pending action. Confirming or deleting writes a separate
 * address action and pops the fragment. The map arrives asynchronously, so map calls first check
 * mGoogleMap for null.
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.SearchAddressActivity;
import com.gartefen.main.model.AddressAction;
import com.gartefen.main.model.ShopAddress;
import com.gartefen.main.model.SimpleLocation;
import com.gartefen.main.storage.UserStorage;
import com.gartefen.main.util.GoogleGeocoder;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.RequestHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.view.RegularButton;
import com.gartefen.main.view.RegularEditText;

import xyz.truenight.utils.OptimalUpdater;
import xyz.truenight.utils.PermissionRequest;
import xyz.truenight.utils.interfaces.Consumer;
import xyz.truenight.utils.log.Tracer;

/**
 * Registers itself as the camera listener in setMapParameters, so each camera move ends up in
 * detectLocation.
 */
public class AddShopAddressFragment extends Fragment implements GoogleMap.OnCameraChangeListener {
    /**
     * Null until getMapAsync delivers the map, and stays null when Play services are unavailable.
     */
    private GoogleMap mGoogleMap;

    private RelativeLayout mapLayout;
    private ImageView staticMarkerImageView;
    private TextView addressEditText;
    private RegularEditText commentsEditText;

    /**
     * Main-thread handler used to bring work back onto the UI thread, where GoogleMap and the text
     * views are touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Built in onCreate with the value 300 and mDetectLocationRunnable; camera changes reach the
     * runnable only through this object.
     */
    private OptimalUpdater mOptimalUpdater;

    // Reverse-geocodes the map center and stores the result as the pending address
    private Runnable mDetectLocationRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the camera target on the main thread, since GoogleMap may only be queried
            // there.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGoogleMap != null) {
                        // The geocoded result is merged into the pending action rather than
                        // replacing it, so the action type, original address and position set by
                        // newInstance survive.
                        GoogleGeocoder.geocode(mGoogleMap.getCameraPosition().target, new Consumer<Address>() {
                            @Override
                            public void consume(Address address) {
                                if (address!= null) {
                                    // Starts from the current typed line and comment, then lets
                                    // the geocoded location be applied over them by update.
                                    SimpleLocation simpleLocation = getLocationFromFields();
                                    simpleLocation.update(GoogleGeocoder.simpleLocation(address));
                                    AddressAction action = new AddressAction(UserStorage.getPendingAddressAction());
                                    action.getLocation().set(simpleLocation);
                                    UserStorage.setPendingAddressAction(action);
                                    // Refreshing the text views is posted back to the main handler
                                    // because the thread this callback runs on is not set here.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateFields();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Entry point for this screen; it must be used rather than a bare constructor, because
     * newInstance stores the pending action that every later step reads.
     */
    public static void getAddress(Fragment fromFragment, @Nullable ShopAddress address, int position) {
        // Adds on top of the current content in R.id.container and records a back stack entry, so
        // onBackPressed in selectLocation and deleteLocation returns to the previous screen.
        fromFragment.getFragmentManager().beginTransaction()
                .add(R.id.container, newInstance(position, address))
                .addToBackStack(AddShopAddressFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Example: position 3 stores an EDIT action for item 3 with the given address, while -1 (or
     * any negative value) stores an ADD action.
     */
    private static Fragment newInstance(int position, @Nullable ShopAddress address) {
        AddressAction.Action action = position > -1 ? AddressAction.Action.EDIT :
                AddressAction.Action.ADD;
        UserStorage.setPendingAddressAction(new AddressAction(action, address, position));
        return new AddShopAddressFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so it is ready when the first camera change
        // arrives.
        mOptimalUpdater = new OptimalUpdater(300L, mDetectLocationRunnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_shop_address, container, false);
        // Without Play services no map fragment is added; the fields still work, but camera
        // changes never trigger geocoding.
        if (RequestHelper.checkPlayServices(getActivity())) {
            SupportMapFragment mapFragment = (SupportMapFragment) Fragment.instantiate(
                    App.getInstance(), SupportMapFragment.class.getName());
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.mapContainer, mapFragment)
                    .commitAllowingStateLoss();
            // The lookup and getMapAsync are posted so they run after the commit above has been
            // queued.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getFragmentManager().executePendingTransactions();
                    SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                            .findFragmentById(R.id.mapContainer);
                    // The map may be ready after the view setup below, so setMapParameters centers
                    // the map again once mGoogleMap is set.
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            mGoogleMap = googleMap;
                            setMapParameters();
                        }
                    });
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        Toolbar mainToolbar = (Toolbar) view.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        addressEditText = (TextView) view.findViewById(R.id.addressEditText);
        // Both fields are cleared first, then updateFields below refills them from the pending
        // action, so stale text from a reused view is not shown.
        addressEditText.setText("");

        commentsEditText = (RegularEditText) view.findViewById(R.id.commentsEditText);
        commentsEditText.setText("");

        final ScrollView addressContainer = (ScrollView) view.findViewById(R.id.addressContainer);
        addressContainer.scrollTo(0, 0);

        View square = view.findViewById(R.id.square);
        mapLayout = (RelativeLayout) view.findViewById(R.id.mapLayout);
        // The square overlays the map inside the scroll view; while a finger is down or moving,
        // the ScrollView is told not to steal the gesture so it can pan the map. On release,
        // interception is allowed again.
        square.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE return false, so those events are not consumed by the square.
                boolean handled = false;
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        addressContainer.requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        addressContainer.requestDisallowInterceptTouchEvent(false);
                        handled = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        addressContainer.requestDisallowInterceptTouchEvent(true);
                        break;

                    default:
                        handled = true;
                        break;
                }

                return handled;
            }
        });

        staticMarkerImageView = (ImageView) view.findViewById(R.id.staticMarkerImageView);
        RegularButton selectLocationButton = (RegularButton) view.findViewById(R.id.selectLocationButton);
        RegularButton deleteLocationButton = (RegularButton) view.findViewById(R.id.deleteLocationButton);

        // Must come after the findViewById calls above, because both methods use those fields.
        updateFieldsVisibility();

        updateFields();
        UserStorage.getPendingAddressAction().getLocation();

        selectLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocation(v);
            }
        });

        deleteLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLocation(v);
            }
        });

        // Tapping the address text or either edit icon opens the search screen instead of editing
        // the address inline.
        ViewHelper.bindClickListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCustomLocation(v);
            }
        }, R.id.editCustomLocationImageView, R.id.topEditCustomLocationImageView,
                R.id.addressEditText);


    }

    /**
     * Shows the address, comment and map blocks, whatever their visibility in the layout.
     */
    private void updateFieldsVisibility() {
        addressEditText.setVisibility(View.VISIBLE);
        commentsEditText.setVisibility(View.VISIBLE);
        mapLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once the map is ready. It enables the my-location layer when both location permissions
     * are held, or asks for them and enables it only on grant; on denial the layer stays off.
     */
    private void setMapParameters() {
        if (mGoogleMap != null) {
            if (PermissionRequest.hasAllPermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                mGoogleMap.setMyLocationEnabled(true);
            } else {
                PermissionRequest.getPermission(this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        new PermissionRequest.Response() {
                            @Override
                            public void permissionGranted() {
                                mGoogleMap.setMyLocationEnabled(true);
                            }

                            @Override
                            public void permissionDenied() {

                            }
                        }
                );
            }
            // These UI settings are applied whether or not permission was granted.
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
            mGoogleMap.getUiSettings().setCompassEnabled(true);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
            // Set before centerMap, so the first programmatic move also fires onCameraChange and
            // starts geocoding of the initial center.
            mGoogleMap.setOnCameraChangeListener(this);

            centerMap();
        }
    }

    /**
     * Positions the camera on lat and lng at the given zoom, animated or instant; does nothing
     * until the map is available.
     */
    public void showObject(double lat, double lng, float zoom, boolean animate) {
        if (mGoogleMap != null) {
            LatLng coord = new LatLng(lat, lng);
            CameraPosition cp = new CameraPosition.Builder().target(coord).zoom(zoom).build();
            if (animate) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
            } else {
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
            }
        }
    }

    // HANDLERS ==============================================================================

    public void selectLocation(View v) {
        SimpleLocation location = getLocationFromFields();
        Tracer.print("address = " + location);

        // An address line that is empty or only spaces, for example "   ", shows a toast and saves
        // nothing.
        if (location.line.trim().isEmpty()) {
            AlertHelper.toast(R.string.enter_address);
        } else {

            KeyboardHelper.hideKeyboard(ViewHelper.getRootView(getActivity()));

            Tracer.print("address = " + location.line);

            // Copies the pending action and stores the copy, with the screen's location, through
            // setAddressAction, a store separate from the pending one.
            AddressAction action = new AddressAction(UserStorage.getPendingAddressAction());
            action.getLocation().set(location);
            UserStorage.setAddressAction(action);
            // Pops this fragment off the back stack added by getAddress.
            getActivity().onBackPressed();
        }
    }

    /**
     * Unlike selectLocation, this has no empty-line check: the current fields are saved with the
     * action switched to DELETE.
     */
    public void deleteLocation(View v) {
        SimpleLocation location = getLocationFromFields();
        Tracer.print("address = " + location);
        KeyboardHelper.hideKeyboard(ViewHelper.getRootView(getActivity()));

        Tracer.print("address = " + location.line);

        AddressAction action = new AddressAction(UserStorage.getPendingAddressAction());
        action.getLocation().set(location);
        action.setAction(AddressAction.Action.DELETE);
        UserStorage.setAddressAction(action);
        getActivity().onBackPressed();
    }

    public void editCustomLocation(View v) {
        // The search screen is started without expecting a result; onResume re-reads the pending
        // action when this fragment returns.
        startActivity(new Intent(getActivity(), SearchAddressActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes fields and recenters without animation each time the fragment resumes, so
        // changes made to the pending action while it was paused are shown.
        updateFields();
        centerMap(false);
    }

    // UTILITY ==============================================================================

    @NonNull
    private SimpleLocation getLocationFromFields() {
        // Builds a copy of the pending location with line and comment replaced by the current
        // text, leaving stored data untouched until a caller saves it.
        SimpleLocation location = new SimpleLocation();
        location.set(UserStorage.getPendingAddressAction().getLocation());
        location.line = addressEditText.getText().toString();
        location.comment = commentsEditText.getText().toString();
        return location;
    }

    private void updateFields() {
        // A null pending location leaves the fields as they are.
        SimpleLocation showLocation = UserStorage.getPendingAddressAction().getLocation();
        if (showLocation != null) {
            String address = showLocation.line;
            // Capitalises only the first character, for example "main street 5" becomes "Main
            // street 5"; the check keeps charAt from failing on an empty line.
            if (address.length() > 0) {
                address = Character.toUpperCase(address.charAt(0)) + address.substring(1);
            }
            addressEditText.setText(address);
            // An empty stored comment does not overwrite what the user has typed.
            if (!TextUtils.isEmpty(showLocation.comment)) {
                commentsEditText.setText(showLocation.comment);
            }
        }
    }

    // MAP ==============================================================================

    private void centerMap() {
        centerMap(false);
    }

    /**
     * Always makes the fixed marker visible, because the map center, not a map marker, marks the
     * chosen point.
     */
    private void centerMap(boolean animate) {
        // Currently selected location
        staticMarkerImageView.setVisibility(View.VISIBLE);


        SimpleLocation location = UserStorage.getPendingAddressAction().getLocation();
        if (location == null) {
            location = SimpleLocation.MOSCOW;
        }
        // The MOSCOW fallback, or a location equal to it, gets a city-wide zoom of 10; any other
        // location gets street-level zoom 17.
        float zoom = SimpleLocation.MOSCOW.equals(location) ? 10 : 17;
        showObject(location.latitude, location.longitude, zoom, animate);
    }

    public void detectLocation() {
        // Called on every camera change; the geocoding itself runs through mOptimalUpdater.
        mOptimalUpdater.update();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        detectLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to PermissionRequest so the Response passed in setMapParameters can
        // receive the answer.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
