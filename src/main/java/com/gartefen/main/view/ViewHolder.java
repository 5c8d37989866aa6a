/*
 * A base RecyclerView holder whose subclasses fill their item view from one DATA value in bind.
 */
package com.gartefen.main.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ViewHolder<DATA> extends RecyclerView.ViewHolder {

	public ViewHolder(View itemView) {
		super(itemView);
	}

	public abstract void bind(DATA data);
}
