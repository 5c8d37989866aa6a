/*
 * Shows the personal feed through RefreshableFragment's loading and layout handling, with its own
 * empty-state text and image. The feed request is created the first time the page becomes visible
 * to the user, not when the fragment is created.
 */
package com.gartefen.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.R;
import com.gartefen.main.model.request.feed.FeedRequest;
import com.gartefen.main.model.request.feed.PersonalFeedRequest;

/**
 * This fragment shows the personal feed
 */
public class PersonalFeedFragment extends RefreshableFragment {

    /*
        Constructor
     */

    public static PersonalFeedFragment newInstance() {
        PersonalFeedFragment fragment = new PersonalFeedFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        // The layout type must be set before setView binds the root view.
        setLayoutType(2);
        setView(rootView, null);
        mLoadHelper.setEmptyPlaceholder(R.string.empty_personal_placeholder, R.drawable.box_big_gray);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A request is created only once; later visibility changes keep the existing one.
        if (getRequest() == null && isVisibleToUser) {
            // Create request
            FeedRequest request = new PersonalFeedRequest();

            // Reset request and start loading
            setRequest(request);
        }

        // Calling the base method after the request is set lets it see that request.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*
        Interface
     */

    @Override
    public String getTitle(Context context) {
        // The title comes from the "products" string resource.
        return context.getString(R.string.products);
    }

    @Override
    public boolean isUpperCase() {
        // The title is shown as written, not in upper case.
        return false;
    }
}
