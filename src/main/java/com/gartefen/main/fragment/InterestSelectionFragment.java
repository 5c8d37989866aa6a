/*
 * Shows a two-column grid of interests under a header row, preloaded with the user's current
 * choices, and submits the chosen set to the server. onRefresh fetches the user's selection first
 * and stores its UUIDs under the INTEREST path, then fetches the list to display and applies the
 * selection to the adapter. The adapter's selection listener enables the next button only while
 * something is picked. A click sends the UUIDs and, on success, stores them and then either
 * finishes the activity for a logged-in user or moves on to AllDoneFragment.
 */
package com.gartefen.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.R;
import com.gartefen.main.adapter.InterestAdapter;
import com.gartefen.main.model.Interest;
import com.gartefen.main.model.request.profile.InterestsRequest;
import com.gartefen.main.model.request.profile.SetInterestsRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import xyz.truenight.utils.interfaces.Consumer;

public class InterestSelectionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_STEP = "step";

    /**
     * When false, the step indicator is hidden; it stays false if no arguments were set.
     */
    private boolean mStep;
    private InterestAdapter mAdapter;
    private LoadHelper mLoadHelper;


    public static InterestSelectionFragment newInstance(boolean step) {
        InterestSelectionFragment fragment = new InterestSelectionFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_STEP, step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mStep = getArguments().getBoolean(ARG_STEP);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_interest_selection, container, false);

        mLoadHelper = new LoadHelper();
        mLoadHelper.init(rootView);

        SwipeRefreshLayout swipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(rootView);
        swipeRefreshLayout.setOnRefreshListener(this);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));
        final View nextButton = rootView.findViewById(R.id.nextButton);
        if (!mStep)
            rootView.findViewById(R.id.stepView).setVisibility(View.GONE);
        mAdapter = new InterestAdapter(true);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnSelectionChangedListener(new Consumer<Boolean>() {
            @Override
            public void consume(Boolean data) {
                // Any change that empties the selection disables next, and picking the first item
                // enables it.
                nextButton.setEnabled(!mAdapter.getSelection().isEmpty());

            }
        });
        mAdapter.setHeader(inflater.inflate(R.layout.interest_selection_header, null));
        if (mAdapter.hasHeader()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The header at adapter position 0 spans both columns of the two-column
                        // grid; every other item takes one column.
                        return position == 0 && mAdapter.hasHeader() ? 2 : 1;
                    }
                });
            }
        }

        // Starts the first load as the view is built; the swipe gesture calls the same method
        // later.
        onRefresh();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against clicks while nothing is selected, whatever the button's enabled
                // state.
                if (!mAdapter.getSelection().isEmpty()) {
                    nextButton.setEnabled(false);
                    final Set<UUID> uuids = SetInterestsRequest.getUUIDs(mAdapter.getSelection());
                    Corretto.send(new SetInterestsRequest(uuids), new UiCallback() {
                        @Override
                        public void onSuccessMainThread(Object response) {
                            nextButton.setEnabled(true);
                            // Stores the same UUID form that onRefresh writes, so the INTEREST
                            // path holds a comparable set whether it came from the server or from
                            // this submission.
                            Data.save(uuids, Path.INTEREST);
                            // The result is set before either branch, so the caller receives
                            // RESULT_OK whether the activity finishes here or after
                            // AllDoneFragment.
                            getActivity().setResult(Activity.RESULT_OK);
                            if (Credentials.isLoggedIn())
                                getActivity().finish();
                            else
                                getFragmentManager().beginTransaction().replace(R.id.container, AllDoneFragment.newInstance()).commitAllowingStateLoss();

                            Analytics.interests();
                        }

                        @Override
                        public void onFailureMainThread(ErrorResponse response) {
                            nextButton.setEnabled(true);
                            AlertHelper.serverErrorHandle(response);
                        }
                    });
                }
            }
        });
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Stays in UPDATING mode until both requests finish; a failure at either stage passes the
        // error response to setMode instead.
        mLoadHelper.setMode(LoadHelper.Mode.UPDATING);
        Corretto.send(new InterestsRequest(true), new BaseCallback<List<Interest>>() {
            @Override
            public void onSuccess(final List<Interest> selection) {
                // The first response is the user's current selection. Its UUIDs are stored before
                // the display list is fetched, so the stored set is refreshed even if the second
                // request fails.
                Data.save(SetInterestsRequest.getUUIDs(selection), Path.INTEREST);
                send(new InterestsRequest(false), new UiCallback<List<Interest>>() {
                    @Override
                    public void onSuccessMainThread(List<Interest> response) {
                        // The displayed list comes from the second request and the checked items
                        // come from the first; setData runs first so the selection is applied over
                        // the new list.
                        mAdapter.setData(response, 2);
                        mAdapter.setSelection(selection);
                        mLoadHelper.setMode(LoadHelper.Mode.RESULTS_LOADED);
                    }

                    @Override
                    public void onFailureMainThread(ErrorResponse response) {
                        AlertHelper.serverErrorHandle(response);
                        mLoadHelper.setMode(response);
                    }
                });
            }

            @Override
            public void onFailure(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
                mLoadHelper.setMode(response);
            }
        });
    }

}
