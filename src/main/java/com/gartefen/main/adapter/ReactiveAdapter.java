/*
 * Base adapter for rows whose content arrives asynchronously from Reactive. It holds Routable
 * items, and binding a row points the holder's Watcher at a route built from the item's route and
 * id. The watcher then delivers data to the abstract onBindViewHolder(VH, M). Each holder keeps
 * its watcher and the id it last showed, so rebinding the same item only requests fresh data,
 * while a different item clears the holder and redirects the watcher. mKey is passed to every
 * read.
 */
package com.gartefen.main.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartefen.main.model.Routable;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Route;
import com.gartefen.main.util.reactive.Watcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import xyz.truenight.utils.Utils;

public abstract class ReactiveAdapter<M, VH extends ReactiveAdapter.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    /**
     * Passed to every Watcher.read call made by this adapter.
     */
    private final Object mKey;

    public ReactiveAdapter(Object key) {
        mKey = key;
    }

    private List<Routable<M>> mData = new ArrayList<>();

    /**
     * Copies the given items into the adapter's own list, then redraws every row.
     */
    public void update(Collection<? extends Routable<M>> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Routable<M> object = mData.get(position);
        // Same item as before: the watcher is kept and the data for its route is requested again.
        if (Utils.equal(holder.id, object.getId())) {
            Reactive.request(Route.route(object.getRoute(), Path.id(object.getId())));

            holder.id = object.getId();
        } else {
            // A different item: the old content is cleared, then the existing watcher is moved to
            // the new route, or one watcher is created for this holder the first time.
            holder.id = object.getId();
            holder.clear();
            if (holder.watcher != null) {
                holder.watcher.changeRoute(Route.route(object.getRoute(), Path.id(object.getId())))
                        .read(mKey);
            } else {
                holder.watcher = new Watcher<M>(Route.route(object.getRoute(), Path.id(object.getId()))) {
                    @Override
                    public void onData(@NonNull M data) {
                        // Each data delivery rebinds this holder through the subclass method.
                        ReactiveAdapter.this.onBindViewHolder((VH) holder, data);
                    }
                }.read(mKey);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public abstract void onBindViewHolder(VH holder, M data);

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * One watcher per holder, reused when the holder is rebound.
         */
        private Watcher watcher;
        /**
         * Id of the item this holder last showed. null until the first bind.
         */
        private String id;

        public ViewHolder(View view) {
            super(view);
        }

        /**
         * Resets the holder's views before data for a new item arrives.
         */
        public abstract void clear();
    }
}
