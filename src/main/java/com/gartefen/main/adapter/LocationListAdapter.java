/*
 * Feeds a list widget with found places, each row the platform's two-line item. update replaces
 * the whole list and tells the widget to redraw. getView reuses a recycled row when one is given
 * and only refreshes its two texts.
 */
package com.gartefen.main.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartefen.main.model.SimpleLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Places found for an address query: the place's title over its address line.
 */
public class LocationListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<SimpleLocation> mItems = new ArrayList<>();

    public LocationListAdapter(FragmentActivity activity) {
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * Clears before copying so results of an earlier query never remain; a null list leaves the
     * adapter empty.
     */
    public void update(ArrayList<SimpleLocation> locations) {
        mItems.clear();
        if (locations != null) {
            mItems.addAll(locations);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SimpleLocation getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the two text views, so only their texts are set again.
        View view = convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        SimpleLocation location = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(location.title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(location.line);
        return view;
    }
}
