package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.R;
import com.gartefen.main.adapter.CategoryAdapter;
import com.gartefen.main.model.Category;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.Json;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Category tree for EditProductFragment. Tapping a leaf sends category_id and category_title to
 * the target fragment through CategoryAdapter and pops this screen, so a target fragment must be
 * set by the caller.
 */
public class CategoryFragment extends Fragment {

    private static final String ARG_CATEGORIES = "categories";

    private List<Category> mCategoryList;

    /**
     * The categories travel as JSON, so the adapter expands and collapses its own copy and the
     * stored tree is left untouched.
     */
    public static CategoryFragment newInstance(List<Category> categories) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORIES, Json.toJson(categories));
        fragment.setArguments(args);
        return fragment;
    }

    public CategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCategoryList = Json.fromJson(getArguments().getString(ARG_CATEGORIES),
                    new TypeToken<ArrayList<Category>>() {
                    }.getType());
        }
        if (mCategoryList == null) {
            mCategoryList = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new CategoryAdapter(this, mCategoryList));
        return rootView;
    }
}
