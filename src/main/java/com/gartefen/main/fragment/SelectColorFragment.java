/*
 * Lets the user pick several colors as a feed filter. When the view is created it reads the search
 * attributes under Path.ATTRIBUTES. Each delivery rebuilds the color grid from the "color"
 * attributes and passes the active ones to the adapter's filter. The first delivery also restores
 * the saved selection from Path.FEED_FILTER_COLOR. Every selection change updates the title and
 * writes the selection back under FEED_FILTER_COLOR, or removes it when the selection is empty.
 * Clear removes the entry directly, and apply only pops the back stack because the choice is
 * already stored.
 */
package com.gartefen.main.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.adapter.ProductColorAdapter;
import com.gartefen.main.model.Attribute;
import com.gartefen.main.model.Filter;
import com.gartefen.main.model.response.AttributesForSearchResponse;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.OnData;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.interfaces.Consumer;

public class SelectColorFragment extends BaseFragment {

    @BindView(R.id.colorSelectView) View colorSelectView;
    @BindView(R.id.colorsRecyclerView) RecyclerView recyclerView;
    @BindView(R.id.colorsTitleTextView) TextView titleTextView;
    @BindView(R.id.clearTextView) TextView clearTextView;
    @BindView(R.id.applyTextView) TextView applyTextView;

    ProductColorAdapter mProductColorAdapter;
    /**
     * Whether the saved selection has been restored for the current view. onViewCreated resets it
     * to false, so each new view restores once.
     */
    private boolean first;

    public static SelectColorFragment newInstance() {
        return new SelectColorFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_color,container,false);
        ButterKnife.bind(this,rootView);
        recyclerView.setNestedScrollingEnabled(false);
        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the stored color filter and the adapter's selection, and disables clear
                // until something is picked again.
                Data.remove(Path.FEED_FILTER_COLOR);
                mProductColorAdapter.setSelection(null);
                clearTextView.setEnabled(false);
            }
        });
        applyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView sectionTitle = (TextView) colorSelectView.findViewById(R.id.sectionTitle);
        sectionTitle.setText(R.string.color);
        sectionTitle.setTypeface(App.getTypefaceRegular(sectionTitle.getContext()), Typeface.BOLD);
        sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large_text_size));

        // Six swatches per row.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 6));
        mProductColorAdapter = new ProductColorAdapter();
        first = false;
        mProductColorAdapter.setMultiSelectionMode(true);
        mProductColorAdapter.setEnableFiltered(true);
        // Runs on every selection change. The title shows the selected values joined with a comma
        // and a space, or a not-selected text when nothing is selected, and then the stored filter
        // is rewritten to match.
        mProductColorAdapter.setOnSelectionChangedListener(new Consumer<Boolean>() {
            @Override
            public void consume(Boolean data) {
                List<Attribute.AttributeValue> selection = mProductColorAdapter.getSelection();
                if (!selection.isEmpty()) {
                    titleTextView.setText(Utils.join(", ", selection));
                } else {
                    titleTextView.setText(R.string.color_not_selected);
                }
                updateAttributeFilter();
            }
        });
        recyclerView.setAdapter(mProductColorAdapter);

        // The read is keyed to this fragment, the same key Reactive.release receives in
        // onDestroyView. Null data is ignored and leaves the grid as it was.
        new Watcher<AttributesForSearchResponse>(Path.ATTRIBUTES).doOnData(new OnData<AttributesForSearchResponse>() {
            @Override
            public void get(AttributesForSearchResponse data) {
                if (data != null) setColorAttributes(data);
            }
        }).read(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Reactive.release(this);
    }

    /**
     * Sorts the color attributes in place by their natural order and gives the whole list to the
     * adapter under the key "color". It then passes only the active entries to the adapter's
     * filter. The section is hidden when the response has no colors.
     */
    public void setColorAttributes(AttributesForSearchResponse response) {
        List<Filter.Attribute> colorList = response.getAttributes("color");
        if (!Utils.isEmpty(colorList)) {
            Collections.sort(colorList);
            mProductColorAdapter.setAttributeKey("color");
            mProductColorAdapter.setData(colorList, 2);
            List<Filter.Attribute> filtered = new ArrayList<>();
            for (Filter.Attribute size : colorList) {
                if (size.isActive()) {
                    filtered.add(size);
                }
            }
            mProductColorAdapter.filter(filtered);
            // The saved selection is restored once per view, after the first list loads, so later
            // calls don't overwrite what the user has picked since.
            if (!first) {
                first = true;
                restoreState();
            }
            colorSelectView.setVisibility(View.VISIBLE);
        } else {
            colorSelectView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the values of the stored color filter as the adapter's selection and enables clear.
     * With nothing stored, the grid stays unselected.
     */
    private void restoreState() {
        Attribute data = (Attribute) Data.get(Path.FEED_FILTER_COLOR);
        if (data != null) {
            mProductColorAdapter.setSelection(data.getValues());
            clearTextView.setEnabled(true);
        }
    }

    /**
     * An empty selection removes the stored entry instead of saving an empty filter, so
     * restoreState finds nothing to restore. Otherwise a new Attribute with the adapter's key
     * ("color" after setColorAttributes) and the selected values is saved in its place.
     */
    private void updateAttributeFilter() {
        List<Attribute.AttributeValue> selection = mProductColorAdapter.getSelection();
        if (Utils.isEmpty(selection)) {
            Data.remove(Path.FEED_FILTER_COLOR);
            clearTextView.setEnabled(false);
        } else {
            Attribute colorFilter = new Attribute();
            colorFilter.setKey(mProductColorAdapter.getAttributeKey());
            colorFilter.setValues(selection);
            Data.saveToCache(colorFilter, Path.FEED_FILTER_COLOR);
            clearTextView.setEnabled(true);
        }
    }

}
