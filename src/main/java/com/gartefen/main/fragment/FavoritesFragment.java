/*
 * Shows a refreshable feed of favorite items. On creation it installs a FavoritesFeedRequest
 * unless a request is already set. It then builds a view with a toolbar and hands it to
 * RefreshableFragment, which provides the loading and empty-state behaviour through mLoadHelper.
 * The title comes from the products string and is not upper-cased.
 */
package com.gartefen.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.request.feed.FavoritesFeedRequest;
import com.gartefen.main.model.request.feed.FeedRequest;
import com.gartefen.main.util.helper.ViewHelper;

public class FavoritesFragment extends RefreshableFragment {

    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        return fragment;
    }


    public FavoritesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A request is only created when none exists, so one already set on this instance is kept
        // rather than replaced.
        if (getRequest() == null) {
            FeedRequest request = new FavoritesFeedRequest();
            setRequest(request);
        }
        // Calls the parent's onVisibleChanged directly, with true, once the request is in place.
        super.onVisibleChanged(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        setLayoutType(2);
        setView(rootView, null);

        mLoadHelper.setEmptyPlaceholder(App.getInstance().getString(R.string.empty_favorite_placeholder),
                R.drawable.star_empty_big);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.products);
    }

    @Override
    public boolean isUpperCase() {
        return false;
    }

}
