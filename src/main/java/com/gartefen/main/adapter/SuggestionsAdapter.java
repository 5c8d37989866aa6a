/*
 * Copies address suggestions into its own list and shows each one's value as a single text row.
 * Taps are reported to every registered listener with the row's adapter position, read at click
 * time. changeDataSet swaps the whole list and redraws every row, and getItemAt turns a reported
 * position back into a suggestion. Listeners can only be added, so registering one twice makes it
 * fire twice per tap.
 */
package com.gartefen.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartefen.main.model.response.AddressSuggestionResponse;
import com.lapism.searchview.SearchAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Address suggestions listed under the search field; a tap goes to every added listener with the
 * row's position.
 */
public class SuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Holds copies of the caller's elements, so later changes to the caller's list show up only
     * after changeDataSet is called again.
     */
    private final List<AddressSuggestionResponse.Suggestion> mItems = new ArrayList<>();
    private final List<SearchAdapter.OnItemClickListener> mListeners = new ArrayList<>();

    public SuggestionsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addOnItemClickListener(SearchAdapter.OnItemClickListener listener) {
        mListeners.add(listener);
    }

    public void changeDataSet(List<AddressSuggestionResponse.Suggestion> suggestions) {
        mItems.clear();
        // A null list empties the adapter, so changeDataSet(null) clears the suggestions.
        if (suggestions != null) {
            mItems.addAll(suggestions);
        }
        // Redraws everything at once, with no item animations, so positions handed out earlier may
        // no longer match.
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0..getItemCount()-1.
     */
    public AddressSuggestionResponse.Suggestion getItemAt(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(mItems.get(position).getValue());
        // The listener is set again on each bind and asks for the position when clicked, because
        // the position passed to bind goes stale after the data changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION comes up while a layout is pending after changeDataSet or while the
                // row is being removed, and such taps are dropped.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                for (SearchAdapter.OnItemClickListener listener : mListeners) {
                    listener.onItemClick(v, adapterPosition);
                }
            }
        });
    }
}
