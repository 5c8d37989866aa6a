/*
 * Fills a list widget with a shop's followers. update replaces the whole list. getView inflates a
 * row only when none is recycled and stores a ViewHolder in the row's tag, so the views are looked
 * up once per row. userId is rewritten on each call, so code that reads the tag always gets the
 * follower the row currently shows.
 */
package com.gartefen.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.fragment.SubscribersFragment;
import com.gartefen.main.model.response.SmallProfileResponse;
import com.gartefen.main.util.ideality.Ideality;

import java.util.ArrayList;
import java.util.List;

/**
 * Followers of a shop, each with avatar and name. Every row's tag is its ViewHolder, which holds
 * the follower's user id for the fragment's click handler.
 */
public class SubscriberAdapter extends BaseAdapter {

    private final SubscribersFragment mFragment;
    private final List<SmallProfileResponse> mItems = new ArrayList<>();

    public SubscriberAdapter(SubscribersFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Clears first, so a null list leaves the adapter empty rather than keeping old followers.
     */
    public void update(ArrayList<SmallProfileResponse> subscribers) {
        mItems.clear();
        if (subscribers != null) {
            mItems.addAll(subscribers);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SmallProfileResponse getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The tag is set only when a row is created; a recycled row is cast back from its tag, so
        // it must come from this adapter.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscriber_adapter_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SmallProfileResponse profile = getItem(position);
        // Rewritten on every call so a reused row reports its current follower, not an earlier
        // one.
        holder.userId = profile.getId();
        holder.nameTextView.setText(profile.getName());
        // A circular avatar with user_big as placeholder, loaded with the fragment as owner.
        Ideality.id(profile.getAvatarId()).with(mFragment)
                .placeholder(R.drawable.user_big)
                .url(profile.getAvatarUrls())
                .notLoadedImageId(profile.getAvatarId())
                .circle()
                .load(holder.imageView);
        return convertView;
    }

    public static class ViewHolder {
        /**
         * Public so that code holding the row's tag can read the follower's id.
         */
        public String userId;
        private final ImageView imageView;
        private final TextView nameTextView;

        ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.imageView);
            nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        }
    }
}
