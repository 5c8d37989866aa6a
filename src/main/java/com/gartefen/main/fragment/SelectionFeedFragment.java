/*
 * Shows a feed filtered by one hash tag, started either from a Selection serialized to JSON or
 * from a bare hash tag in the fragment arguments. onCreate resolves the hash tag and installs a
 * SelectionFeedRequest unless a request is already set. onViewCreated sets the title at once from
 * a passed Selection; with only a hash tag, it watches the reactive store for the matching
 * Selection and for sync results, and asks for selections to be loaded. When a loaded feed holds
 * exactly one item, getFeedResponse replaces this screen with that product's page, and
 * onDestroyView calls Reactive.release(this) to pair with the watch(this) calls.
 */
package com.gartefen.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.R;
import com.gartefen.main.model.request.feed.FeedRequest;
import com.gartefen.main.model.request.feed.SelectionFeedRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.FeedResponse;
import com.gartefen.main.model.response.Selection;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.reactive.OnData;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;

import xyz.truenight.utils.Utils;

public class SelectionFeedFragment extends RefreshableFragment {

    /**
     * Stays null when the fragment was created from a hash tag alone; onViewCreated uses that to
     * choose between setting the title directly and waiting for data.
     */
    private Selection mSelection;
    private String mHashTag;
    private static final String ARG_HASH_TAG = "hash_tag";
    private static final String ARG_SELECTION = "selection";

    @BindView(R.id.toolbar_main)
    Toolbar mainToolbar;

    @BindView(R.id.screenTitleTextView)
    TextView screenTitleTextView;

    /**
     * Stores the whole Selection as JSON; onCreate parses it back and takes the hash tag from it,
     * so the title needs no network round trip.
     */
    public static SelectionFeedFragment newInstance(Selection selection) {
        SelectionFeedFragment fragment = new SelectionFeedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SELECTION, Json.toJson(selection));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the hash tag is stored; the Selection and its title come later through the watchers in
     * onViewCreated.
     */
    public static SelectionFeedFragment newInstance(String hashTag) {
        SelectionFeedFragment fragment = new SelectionFeedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HASH_TAG, hashTag);
        fragment.setArguments(args);
        return fragment;
    }

    public SelectionFeedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mHashTag = getArguments().getString(ARG_HASH_TAG);
            // Each newInstance sets only one of the two arguments, and Bundle.getString returns
            // null for the one that is absent. A passed Selection gives the hash tag.
            mSelection = Json.fromJson(getArguments().getString(ARG_SELECTION), Selection.class);
            if (mSelection != null) mHashTag = mSelection.getHashTag();
            // Keeps a request already set on this fragment, so a new SelectionFeedRequest is built
            // only when none exists yet.
            if (getRequest() == null) {
                FeedRequest request = new SelectionFeedRequest(mHashTag);
                setRequest(request);
            }
        }
        super.onVisibleChanged(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_selection, container, false);
        ButterKnife.bind(this, rootView);

        ViewHelper.setToolbar(getActivity(), mainToolbar);

        setLayoutType(2);

        setView(rootView);

        mLoadHelper.setEmptyPlaceholder(R.string.empty_feed, R.drawable.box_big_gray);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (mSelection != null) {
            initUi(mSelection);
        } else {
            // Fires only for a non-null Selection stored under the id built from mHashTag; the
            // Reactive.request call below asks for selection data to be loaded.
            new Watcher<Selection>(Path.SELECTION, Path.id(mHashTag)).doOnNotNullData(new OnData<Selection>() {
                @Override
                public void get(Selection data) {
                    initUi(data);
                }
            }).watch(this);
            Reactive.request(Path.SELECTION);

            // A null sync value before any title was set counts as a failed load: it shows a toast
            // and leaves the screen. An ErrorResponse goes to the server error handler; other
            // values are ignored.
            new Watcher<>(Path.SELECTION, Path.SYNC).doOnData(new OnData<Object>() {
                @Override
                public void get(Object data) {
                    if (data == null && !mInitiated) {
                        AlertHelper.toast(R.string.failed_to_load_selection);
                        getActivity().onBackPressed();
                    } else if (data instanceof ErrorResponse) {
                        AlertHelper.serverErrorHandle((ErrorResponse) data);
                    }
                }
            }).watch(this);

        }
    }

    @NonNull
    @Override
    protected FeedResponse getFeedResponse(Object originResponse) {
        // With exactly one result, e.g. a hash tag matching a single product, this fragment is
        // replaced by that product's page. The response is still returned unchanged to the caller.
        FeedResponse response = super.getFeedResponse(originResponse);

        if (Utils.onlyOne(response.getResultList())) {
            ProductFragment.newInstance(Utils.first(response.getResultList()).getId(), 0, false)
                    .replace(this, R.id.container);
        }

        return response;
    }

    /**
     * Set only when initUi receives a non-null Selection; the sync watcher reads it to tell a
     * failed first load from a later empty sync.
     */
    private boolean mInitiated = false;

    private void initUi(Selection selection) {
        if (selection != null) {
            mInitiated = true;

            screenTitleTextView.setText(selection.getTitle());
        }
    }

    @Override
    public String getTitle(Context context) {
        // No title comes from here; the visible title goes into screenTitleTextView in initUi.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Reactive.release(this);
    }
}
