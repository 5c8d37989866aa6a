/*
 * Edits feed filter values held in the shared reactive Data store: a price range, a color
 * selection and a size selection, each kept under its own Path key. The seek bar writes its values
 * straight back to the store. Watchers on the color and size keys refresh their labels whenever
 * those keys change. After each change the clear button is enabled only while FilterStorage
 * reports a non-default filter. Clear removes all four keys and resets the bar, apply broadcasts
 * Path.APPLIED, and watchers registered against this fragment are released when its view is
 * destroyed.
 */
package com.gartefen.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.R;
import com.gartefen.main.model.Attribute;
import com.gartefen.main.storage.FilterStorage;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.OnData;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.view.RangeSeekBar;

import xyz.truenight.utils.Utils;

public class FilterFeedFragment extends Fragment implements PlaceholderFragment {

    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    @BindView(R.id.range_seek_bar)
    RangeSeekBar<Integer> rangeSeekBar;
    @BindView(R.id.fromCountEditText)
    EditText fromCountEditText;
    @BindView(R.id.toCountEditText)
    EditText toCountEditText;
    @BindView(R.id.selectedColorTextView)
    TextView selectedColorTextView;
    @BindView(R.id.colorView)
    View colorView;
    @BindView(R.id.selectedSizeTextView)
    TextView selectedSizeTextView;
    @BindView(R.id.sizeView)
    View sizeView;
    @BindView(R.id.clearTextView)
    TextView clearTextView;
    @BindView(R.id.applyTextView)
    TextView applyTextView;

    public static FilterFeedFragment newInstance() {
        return new FilterFeedFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_feed, container, false);
        ButterKnife.bind(this, rootView);

        scrollView.setNestedScrollingEnabled(false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The bar spans 0 to 1000000, and the same 1000000 is the fallback upper end used when no
        // stored maximum exists, so the two values must stay in step.
        rangeSeekBar.setRangeValues(0, 1000000);
        rangeSeekBar.setPriceViews(fromCountEditText, toCountEditText);
        // Restores the last selected range from the store; when nothing is stored, Utils.safe
        // supplies the fallback, which is 1000000 for the maximum.
        rangeSeekBar.setSelectedMinValue(Utils.safe(Data.<Integer>get(Path.FEED_PRICE_FROM)));
        rangeSeekBar.setSelectedMaxValue(Utils.safe(Data.<Integer>get(Path.FEED_PRICE_TO), 1000000));
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, boolean isDefault) {
                // Every change writes both ends to the store, so the latest range is kept even if
                // apply is never pressed.
                Data.saveToCache(minValue, Path.FEED_PRICE_FROM);
                Data.saveToCache(maxValue, Path.FEED_PRICE_TO);
                clearTextView.setEnabled(!FilterStorage.isDefaultFilter());
            }
        });

        // Watches the color key. A null value clears the label; otherwise the values are joined
        // with commas, so values red and blue show as "red, blue". watch(this) ties the watcher to
        // this fragment, so Reactive.release in onDestroyView can drop it.
        new Watcher<Attribute>(Path.FEED_FILTER_COLOR)
                .doOnData(new OnData<Attribute>() {
                    @Override
                    public void get(Attribute data) {
                        selectedColorTextView.setText(data == null ? null
                                : Utils.join(", ", data.getValues()));
                        clearTextView.setEnabled(!FilterStorage.isDefaultFilter());
                    }
                })
                .watch(this);
        // Same handling as the color watcher, applied to the size key.
        new Watcher<Attribute>(Path.FEED_FILTER_SIZE)
                .doOnData(new OnData<Attribute>() {
                    @Override
                    public void get(Attribute data) {
                        selectedSizeTextView.setText(data == null ? null
                                : Utils.join(", ", data.getValues()));
                        clearTextView.setEnabled(!FilterStorage.isDefaultFilter());
                    }
                })
                .watch(this);

        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the color picker in the activity's filterContainer, using the activity's
                // fragment manager.
                SelectColorFragment.newInstance()
                        .add(getActivity().getSupportFragmentManager(), R.id.filterContainer);
            }
        });
        sizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectSizeFragment.newInstance()
                        .add(getActivity().getSupportFragmentManager(), R.id.filterContainer);
            }
        });

        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keys are removed first, so the reads below find nothing and the bar falls
                // back to its defaults (upper end 1000000) instead of showing the old range.
                remove();
                rangeSeekBar.setSelectedMinValue(Utils.safe(Data.<Integer>get(Path.FEED_PRICE_FROM)));
                rangeSeekBar.setSelectedMaxValue(Utils.safe(Data.<Integer>get(Path.FEED_PRICE_TO), 1000000));
                // Disabled directly here, without asking FilterStorage.
                clearTextView.setEnabled(false);
            }
        });
        applyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only broadcasts that the filter was applied; the values are already in the
                // store.
                Data.notify(Path.APPLIED);
            }
        });
    }

    /**
     * Deletes the four filter keys (price from, price to, color and size) from the store without
     * touching any view.
     */
    public void remove() {
        Data.remove(Path.FEED_PRICE_FROM);
        Data.remove(Path.FEED_PRICE_TO);
        Data.remove(Path.FEED_FILTER_COLOR);
        Data.remove(Path.FEED_FILTER_SIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops every watcher registered with watch(this), so none of them fires against views
        // that no longer exist.
        Reactive.release(this);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.filter);
    }

    @Override
    public boolean isUpperCase() {
        return true;
    }
}
