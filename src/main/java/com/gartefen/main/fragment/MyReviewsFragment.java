package com.gartefen.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.R;
import com.gartefen.main.activity.AvailableToReviewActivity;
import com.gartefen.main.adapter.ReviewObjectAdapter;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Route;
import com.gartefen.main.util.reactive.Watcher;

import java.util.Collection;
import java.util.List;

import xyz.truenight.utils.Utils;

public class MyReviewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, PlaceholderFragment {

    private final LoadHelper mLoadHelper = new LoadHelper();
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.submitButton)
    Button submitButton;
    @BindView(R.id.submitView)
    View submitView;
    private ReviewObjectAdapter mAdapter;
    private ObjectOfReview.Type mType;

    public static MyReviewsFragment newInstance(ObjectOfReview.Type type) {
        MyReviewsFragment fragment = new MyReviewsFragment();
        Bundle args = new Bundle();
        String typeJson = Json.toJson(type);
        args.putString("type", typeJson);
        fragment.setArguments(args);
        fragment.mType = type;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = Json.fromJson(getArguments().getString("type"), ObjectOfReview.Type.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_review_object, container, false);

        ButterKnife.bind(this, rootView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        SwipeRefreshLayout swipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(rootView);
        swipeRefreshLayout.setOnRefreshListener(this);

        mLoadHelper.init(rootView);
        mLoadHelper.setContent(recyclerView);
        mLoadHelper.update();
        mLoadHelper.setEmptyPlaceholder(R.string.empty_review_list, R.drawable.speech_bubble);

        mAdapter = new ReviewObjectAdapter(this);
        recyclerView.setAdapter(mAdapter);

        submitView.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.post_new_review);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClick(view);
            }
        });

        Reactive.watch(this, new Watcher<Object>(Path.PROFILE, Path.REVIEWED_OBJECT, Path.SYNC) {
            @Override
            public void onDataChanged(@Nullable Object data) {
                if (data == null && Utils.isEmpty((Collection) Data.get(getRoute(), Path.REVIEWED_OBJECT))) {
                    mLoadHelper.setMode(LoadHelper.Mode.EMPTY_RESULTS_LOADED);
                } else {
                    mLoadHelper.setMode(data);
                }
            }
        }, new Watcher<List<ObjectOfReview>>(getRoute(), Path.REVIEWED_OBJECT) {
            @Override
            public void onData(@NonNull List<ObjectOfReview> data) {
                mAdapter.update(data);
                mLoadHelper.setMode(data.isEmpty());
            }
        });
        return rootView;
    }

    void onSubmitClick(View view) {
        startActivity(AvailableToReviewActivity.buildIntent(getActivity(), mType));
    }

    public Route getRoute() {
        return mType == ObjectOfReview.Type.ADV ? Path.PRODUCT : Path.SHOP;
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Reactive.release(this);
    }


    @Override
    public void onRefresh() {
        Reactive.request(Path.PROFILE, Path.REVIEWED_OBJECT);
    }

    @Override
    public String getTitle(Context context) {
        return mType == ObjectOfReview.Type.SHOP ? context.getString(R.string.shops) : context.getString(R.string.products);
    }

    @Override
    public boolean isUpperCase() {
        return false;
    }
}
