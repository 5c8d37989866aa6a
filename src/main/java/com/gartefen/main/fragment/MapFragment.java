/*
 * Shows a shop's addresses as markers on a Google map. The shop is passed as JSON in the arguments
 * and parsed into mShop in onCreate. onCreateView adds a SupportMapFragment child and, once its
 * map is ready, setMapParameters enables the location layer (asking for permission if needed),
 * adds markers and places the camera. The marker text color is set in onViewCreated, which runs
 * before the posted map lookup. mMarkers holds the markers now on the map and is what setCamera
 * reads to choose the view.
 */
package com.gartefen.main.fragment;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.ShopAddress;
import com.gartefen.main.model.SimpleLocation;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.LocationHelper;
import com.gartefen.main.util.helper.RequestHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.Json;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.utils.PermissionRequest;
import xyz.truenight.utils.Utils;

public class MapFragment extends Fragment {
    /**
     * Argument key for the shop, stored as a JSON string because Bundle can't hold the object
     * directly.
     */
    private static final String ARG_SHOP = "arg_shop";

    private GoogleMap mGoogleMap;
    /**
     * Kept in step with the map: clearMarker empties both, and setMarkers refills them one marker
     * per address.
     */
    private List<Marker> mMarkers = new ArrayList<>();
    private ShopResponse mShop;
    int addressTextColor;

    public MapFragment() {
    }

    public static Fragment newInstance(ShopResponse shop) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOP, Json.toJson(shop));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mShop stays null when no arguments were set.
            mShop = Json.fromJson(getArguments().getString(ARG_SHOP), ShopResponse.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        // Without Play services no child map is added, and the returned layout stays without a
        // map.
        if (RequestHelper.checkPlayServices(getActivity())) {
            SupportMapFragment mapFragment = (SupportMapFragment) Fragment.instantiate(App.getInstance(), SupportMapFragment.class.getName());
            getChildFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commitAllowingStateLoss();
            // The lookup is posted to the main looper so it runs after the child transaction above
            // has been committed, unless the fragment has been detached by then.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    // Runs any child transaction still pending so findFragmentById finds the map
                    // fragment committed above.
                    getChildFragmentManager().executePendingTransactions();
                    SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapContainer);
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

        addressTextColor = ViewHelper.getColor(R.color.gray_light);
    }


    private void setMapParameters() {
        if (mGoogleMap != null) {
            //request location permission
            if (PermissionRequest.hasAllPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                mGoogleMap.setMyLocationEnabled(true);
            } else {
                PermissionRequest.getPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionRequest.Response() {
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
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
            // Markers must be added before setCamera, which bases its choice on the size of
            // mMarkers.
            setMarkers();
            setCamera();
        }
    }

    /**
     * Location.distanceTo gives meters, which FormatHelper turns into text. Without a user
     * location the snippet reads "address - comment"; with one it reads "address, comment -
     * distance". Every marker uses the shop title, and the info window is anchored at the icon's
     * center.
     */
    private MarkerOptions createMarker(ShopAddress address, Location userLocation) {
        String distanceStr = null;
        if (userLocation != null) {
            double distance = userLocation.distanceTo(address.getLocation());
            distanceStr = FormatHelper.formatDistance(distance);
        }
        LatLng position = new LatLng(address.getLatitude(), address.getLongitude());

        CharSequence snippet;
        if (distanceStr == null) {
            snippet = TextUtils.concat(ViewHelper.getColoredText(address.getAddress(), addressTextColor), " - ",
                    ViewHelper.getColoredText(address.getComment(), addressTextColor)
            );
        } else {
            snippet = TextUtils.concat(ViewHelper.getColoredText(address.getAddress(), addressTextColor), ", ",
                    ViewHelper.getColoredText(address.getComment(), addressTextColor), " - ",
                    ViewHelper.getColoredText(distanceStr, addressTextColor));
        }

        MarkerOptions markerOptions = new MarkerOptions().position(position)
                .infoWindowAnchor(0.5f, 0.5f)
                .title(mShop.getTitle())
                .snippet(snippet.toString());
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pointer_big));
        return markerOptions;
    }

    /**
     * Clears first so repeated calls don't stack duplicate markers; a null best location just
     * leaves distances out of the snippets.
     */
    public void setMarkers() {
        if (mGoogleMap != null) {
            clearMarker();
            Location location = LocationHelper.getBestLocation(getActivity());
            for (ShopAddress shopAddress : mShop.getAddressList()) {
                mMarkers.add(mGoogleMap.addMarker(createMarker(shopAddress, location)));
            }
        }
    }

    private void clearMarker() {
        if (mGoogleMap != null) {
            // GoogleMap.clear removes every marker and shape from the map, so the list is emptied
            // to match.
            mGoogleMap.clear();
            mMarkers.clear();
        }
    }

    /**
     * One marker gets a close view at zoom 17 on that point. Any other count starts on the RUSSIA
     * location at zoom 0 and, once the map has loaded, animates over 300 ms to bounds around all
     * markers. The wait is there because newLatLngBounds with padding needs the map to have been
     * laid out.
     */
    private void setCamera() {
        if (mGoogleMap != null) {
            if (mMarkers.size() == 1) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(Utils.first(mMarkers).getPosition())
                        .zoom(17.0f)
                        .build();
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(SimpleLocation.RUSSIA.getLatLng())
                        .zoom(0.0f)
                        .build();
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Marker marker : mMarkers) {
                            builder.include(marker.getPosition());
                        }
                        LatLngBounds bounds = builder.build();
                        // Padding in pixels keeps markers near the bounds away from the map edges.
                        int padding = getActivity().getResources().getDimensionPixelOffset(R.dimen.map_markers_offset);
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), 300, null);
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so PermissionRequest can fire the granted or denied callback set up in
        // setMapParameters.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
