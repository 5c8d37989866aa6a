/*
 * Shows a feed of nearby products and keeps a distance label and the request's location in step
 * with the user's choice. The location for the NearbyFeedRequest comes from the stored custom
 * filter when that is on, otherwise from a live GPS fix, with the last saved GPS location used
 * until a fix arrives. The distance label follows the scroll position, is hidden while a refresh
 * runs and is shown again when it finishes. Tapping the label opens a location picker on top. A
 * back stack listener, registered in onStart and removed in onStop, refreshes the feed once this
 * fragment is again on top of the container.
 */
package com.gartefen.main.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.eventbus.event.ProductUpdated;
import com.gartefen.main.model.SimpleLocation;
import com.gartefen.main.model.request.feed.NearbyFeedRequest;
import com.gartefen.main.storage.FilterStorage;
import com.gartefen.main.util.helper.LocationHelper;
import com.gartefen.main.util.helper.ViewHelper;

public class NearbyFragment extends RefreshableFragment {
    private TextView mDistanceTextView;
    /**
     * Runs on every back stack change, including pushes, so the identity check limits refreshes to
     * the moment this fragment is the one in the container again, for example after the picker is
     * popped.
     */
    private FragmentManager.OnBackStackChangedListener mListener = new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {
            if (getFragmentManager().findFragmentById(R.id.container) == NearbyFragment.this) {
                // Returned to NearbyFragment: Refresh.
                refresh();
            }
        }
    };

    public static NearbyFragment newInstance() {
        return new NearbyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nearby, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        mDistanceTextView = (TextView) rootView.findViewById(R.id.distanceTextView);

        setView(rootView, new OnScrollActionListener() {
            @Override
            public void onScrollAction(int firstVisibleItem) {
                // Skips an empty list and the last index. With 10 items, firstVisibleItem 9 is
                // skipped, while 4 reads the distance at index 3.
                if (mFeedList.size() > 0 && mFeedList.size() - 1 > firstVisibleItem) {
                    // Steps back one row unless the list is already at its top.
                    int i = (firstVisibleItem > 0) ? firstVisibleItem - 1 : firstVisibleItem;
                    final String distance = mFeedList.get(i).getDistance();

                    // Queues the text change on the view's message queue rather than setting it
                    // inside the scroll callback.
                    mDistanceTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            mDistanceTextView.setText(distance);
                        }
                    });
                }
            }
        });

        mDistanceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the picker's temporary location with the current selection, so the picker
                // starts from what is already chosen.
                FilterStorage.setTempMyLocation(FilterStorage.getSelectedMyLocation());
                // The picker is added over this fragment, so popping it fires mListener and
                // triggers a refresh.
                getFragmentManager().beginTransaction()
                        .add(R.id.container, SelectMyLocationFragment.newInstance())
                        .addToBackStack(ChangeEmailFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            }
        });

        // Loads the feed each time the view is created.
        refresh();

        return rootView;
    }

    @Override
    protected void refresh() {
        // Sets the request's location before the base refresh runs.
        updateLocation();
        super.refresh();
        // The label is only assigned in onCreateView, so this guard covers refreshes before the
        // view exists.
        if (mDistanceTextView != null) {
            mDistanceTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onRefreshFinished() {
        if (mDistanceTextView != null) {
            mDistanceTextView.setVisibility(View.VISIBLE);
        }
    }

    public void updateLocation() {
        NearbyFeedRequest request = (NearbyFeedRequest) getRequest();

        // The first call creates the request with a default location, and later calls update that
        // same request.
        if (request == null) {
            request = new NearbyFeedRequest(SimpleLocation.MOSCOW);
            setRequest(request);
        }

        if (FilterStorage.isUseCustomLocationFilter()) {
            //If user wants to use custom location.
            setRequest(request.update(FilterStorage.getSelectedMyLocation()));
        } else if (mLocation == null) {
            final NearbyFeedRequest finalRequest = request;
            // Each fix is saved, but it is applied to the request only if the custom filter is
            // still off when the fix arrives.
            LocationHelper.setOnLocationChangedListener(getActivity(), new LocationHelper.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        // Save location.
                        FilterStorage.saveLastGpsLocation(new SimpleLocation(location));

                        if (!FilterStorage.isUseCustomLocationFilter()) {
                            mLocation = location;
                            // Updates the request captured in this call, not whatever request is
                            // current at that moment.
                            setRequest(finalRequest.update(FilterStorage.getLastGpsLocation()));
                        }
                    }
                }
            });

            // Until a fix arrives, use the last saved GPS location.
            setRequest(request.update(FilterStorage.getLastGpsLocation()));
        } else {
            // A fix is already held, so it is reused without registering for updates again.
            setRequest(request.update(mLocation));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getFragmentManager().addOnBackStackChangedListener(mListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        getFragmentManager().removeOnBackStackChangedListener(mListener);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.nearby_products);
    }

    @Override
    public void onEventMainThread(ProductUpdated event) {
        // Only hidden products are removed, and the adapter is notified only when a matching id
        // was actually removed.
        if (event.product.isHidden() && removeProductFromList(event.product.getId())) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
