/*
 * Shows a two-level size filter: a grid of size types and, below it, a grid of the sizes that
 * belong to the selected types. Size attributes arrive through a Watcher on Path.ATTRIBUTES, and
 * setSizeAttributes groups them by type into mSizeMap. Selecting a type rebuilds the size grid
 * from that map. Every change to the size selection writes the filter to Path.FEED_FILTER_SIZE or
 * removes it, so apply only has to close the screen. The stored filter is restored once for each
 * created view, and Reactive.release in onDestroyView ends the watch.
 */
package com.gartefen.main.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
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
import com.gartefen.main.adapter.ProductSizeAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.interfaces.Consumer;

public class SelectSizeFragment extends BaseFragment {

    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    @BindView(R.id.sizeSelectView)
    View sizeSelectView;
    @BindView(R.id.sizeTypeRecyclerView)
    RecyclerView typeRecyclerView;
    @BindView(R.id.sizesRecyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.clearTextView)
    TextView clearTextView;
    @BindView(R.id.applyTextView)
    TextView applyTextView;

    /**
     * Multi-select grid of sizes whose selection becomes the stored filter.
     */
    ProductSizeAdapter mProductSizeAdapter;
    /**
     * Grid of size types; its selection chooses which sizes appear in mProductSizeAdapter.
     */
    ProductSizeAdapter mSizeTypeAdapter;

    /**
     * Maps each type string to its size values; it is cleared and rebuilt on every non-empty load.
     */
    Map<String, List<Attribute.AttributeValue>> mSizeMap = new HashMap<>();

    public static SelectSizeFragment newInstance() {
        SelectSizeFragment fragment = new SelectSizeFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_size, container, false);
        ButterKnife.bind(this, rootView);
        scrollView.setNestedScrollingEnabled(false);
        recyclerView.setNestedScrollingEnabled(false);
        typeRecyclerView.setNestedScrollingEnabled(false);
        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the stored filter, empties the size selection and disables clear until
                // something is selected again.
                Data.remove(Path.FEED_FILTER_SIZE);
                mProductSizeAdapter.setSelection(null);
                clearTextView.setEnabled(false);
            }
        });
        applyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter is already saved on each selection change, so apply only pops the
                // back stack.
                getFragmentManager().popBackStack();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView sectionTitle = (TextView) sizeSelectView.findViewById(R.id.sectionTitle);
        sectionTitle.setText(R.string.size);
        sectionTitle.setTypeface(App.getTypefaceRegular(sectionTitle.getContext()), Typeface.BOLD);
        sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large_text_size));
        // Both grids use six columns.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 6));
        mProductSizeAdapter = new ProductSizeAdapter();
        // Reset on each new view, so restoreState runs again after the view is recreated.
        first = false;
        mProductSizeAdapter.setMultiSelectionMode(true);
        mProductSizeAdapter.setEnableFiltered(true);
        mProductSizeAdapter.setOnSelectionChangedListener(new Consumer<Boolean>() {
            @Override
            public void consume(Boolean data) {
                updateAttributeFilter();
            }
        });
        recyclerView.setAdapter(mProductSizeAdapter);

        typeRecyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 6));
        mSizeTypeAdapter = new ProductSizeAdapter();
        mSizeTypeAdapter.setUnselectEnabled(false);
        mSizeTypeAdapter.setOnSelectionChangedListener(new Consumer<Boolean>() {
            @Override
            public void consume(Boolean data) {
                // Joins the sizes of every selected type. Each type value was created from a key
                // of mSizeMap in setSizeAttributes, so every lookup finds a list.
                List<Attribute.AttributeValue> selection = mSizeTypeAdapter.getSelection();
                List<Attribute.AttributeValue> result = new ArrayList<>();
                for (Attribute.AttributeValue attributeValue : selection) {
                    result.addAll(mSizeMap.get(attributeValue.getValue()));
                }

                // Rows present in both counts are notified as changed, the extra rows as inserted
                // and the missing rows as removed.
                // For example, 4 rows before and 10 after gives rows 0–3 changed and rows 4–9
                // inserted.
                int sizeWas = mProductSizeAdapter.getItems().size();
                Collections.sort(result);
                mProductSizeAdapter.setData(result, 2);
                int sizeIs = mProductSizeAdapter.getItems().size();
                int common = Math.min(sizeWas, sizeIs);
                for (int i = 0; i < common; i++) {
                    mProductSizeAdapter.notifyItemChanged(i);
                }
                for (int i = common; i < sizeIs; i++) {
                    mProductSizeAdapter.notifyItemInserted(i);
                }
                if (sizeWas > sizeIs) {
                    mProductSizeAdapter.notifyItemRangeRemoved(sizeIs, sizeWas - sizeIs);
                }
            }
        });
        typeRecyclerView.setAdapter(mSizeTypeAdapter);
        // A null response is ignored; read(this) ties the watch to this fragment, and
        // onDestroyView releases it.
        new Watcher<AttributesForSearchResponse>(Path.ATTRIBUTES).doOnData(new OnData<AttributesForSearchResponse>() {
            @Override
            public void get(AttributesForSearchResponse data) {
                if (data != null) {
                    setSizeAttributes(data);
                }
            }
        }).read(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Reactive.release(this);
    }

    /**
     * Groups size values by getSplittedKey; for example, values a and b with type A and c with
     * type B give {A: [a, b], B: [c]} and sorted types [A, B]. An empty or missing list hides the
     * whole size section.
     */
    public void setSizeAttributes(AttributesForSearchResponse attributes) {
        List<Filter.Attribute> sizeList = attributes.getAttributes("size");
        if (!Utils.isEmpty(sizeList)) {
            mSizeMap.clear();
            List<Attribute.AttributeValue> sizeTypes = new ArrayList<>();
            for (Attribute.AttributeValue attributeValue : sizeList) {
                String sizeType = attributeValue.getValueInstance().getSplittedKey();
                List<Attribute.AttributeValue> sizes = mSizeMap.get(sizeType);
                if (sizes != null) {
                    sizes.add(attributeValue);
                } else {
                    // A new type stores a list holding this value and adds a type entry built with
                    // the type string for both constructor arguments.
                    mSizeMap.put(sizeType, Utils.add(attributeValue));
                    sizeTypes.add(new Attribute.AttributeValue(sizeType, sizeType));
                }
            }
            Collections.sort(sizeTypes);
            mProductSizeAdapter.setAttributeKey("size");
            mSizeTypeAdapter.setData(sizeTypes, 2, false);
            // On the first load nothing is selected, so the first type is chosen; on later loads
            // the existing selection is kept and re-notified so the size grid is rebuilt from the
            // new map.
            if (mSizeTypeAdapter.getSelection().isEmpty()) {
                mSizeTypeAdapter.select(0);
            } else {
                mSizeTypeAdapter.notifyDataSetChanged();
                mSizeTypeAdapter.notifySelectionChanged(false);
            }
            sizeSelectView.setVisibility(View.VISIBLE);
            // first becomes true after the first non-empty load, so the stored filter is restored
            // only once per view.
            if (!first) {
                first = true;
                restoreState(sizeTypes);
            }
        } else {
            sizeSelectView.setVisibility(View.GONE);
        }
    }

    private boolean first;

    /**
     * Takes the type of the first stored value and selects that type's index, or index 0 if the
     * type is not found; it then restores the stored sizes and enables clear. With no stored
     * filter nothing changes.
     */
    public void restoreState(List<Attribute.AttributeValue> sizeTypeList) {
        Attribute sizeFilter = Data.get(Path.FEED_FILTER_SIZE);
        if (sizeFilter != null) {
            String sizeType = Utils.first(sizeFilter.getValues()).getValueInstance().getSplittedKey();
            int selectIndex = 0;
            for (Attribute.AttributeValue attributeValue : sizeTypeList) {
                if (Utils.equal(sizeType, ((Attribute.AttributeValue) attributeValue).getValue())) {
                    selectIndex = sizeTypeList.indexOf(attributeValue);
                    break;
                }
            }
            mSizeTypeAdapter.select(selectIndex);
            mProductSizeAdapter.setSelection(sizeFilter.getValues());
            clearTextView.setEnabled(true);
        }
    }

    /**
     * An empty selection removes the stored filter. Otherwise an Attribute keyed "size", the key
     * set in setSizeAttributes, with the selected values is cached at Path.FEED_FILTER_SIZE.
     */
    private void updateAttributeFilter() {
        List<Attribute.AttributeValue> selection = mProductSizeAdapter.getSelection();
        if (Utils.isEmpty(selection)) {
            Data.remove(Path.FEED_FILTER_SIZE);
            clearTextView.setEnabled(false);
        } else {
            Attribute sizeAttribute = new Attribute();
            sizeAttribute.setKey(mProductSizeAdapter.getAttributeKey());
            sizeAttribute.setValues(selection);
            Data.saveToCache(sizeAttribute, Path.FEED_FILTER_SIZE);
            clearTextView.setEnabled(true);
        }
    }

}
