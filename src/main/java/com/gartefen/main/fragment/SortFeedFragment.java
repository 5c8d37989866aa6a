/*
 * Shows one radio button per SortField and keeps the chosen field in Data at Path.FEED_SORT_FIELD.
 * The stored choice is checked when the view is built, and tapping the checked button clears both
 * the check and the stored value. Choosing NEARBY first asks for location permission. nearby()
 * then stores the choice only if a location can be resolved; otherwise it restores the previous
 * choice and shows a toast.
 */
package com.gartefen.main.fragment;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.R;
import com.gartefen.main.model.SortField;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.LocationHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;

import xyz.truenight.utils.PermissionRequest;

public class SortFeedFragment extends Fragment implements PlaceholderFragment {

    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;

    public static SortFeedFragment newInstance() {
        return new SortFeedFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sort_feed, container, false);

        ButterKnife.bind(this, rootView);

        // Each button's id is its field's string resource id, so a checked id maps back through
        // SortField.getById and a stored field can be checked by getStringId().
        for (SortField sortField : SortField.values()) {
            radioGroup.addView(createRadioButton(rootView.getContext(), sortField));
        }

        SortField sort = (SortField) Data.get(Path.FEED_SORT_FIELD);

        if (sort != null) {
            // The stored choice is checked before the listener is attached, so restoring it does
            // not save it again.
            radioGroup.check(sort.getStringId());
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View view = findChildById(checkedId);

                // clearCheck() reports the id -1, which matches no child, so clearing the
                // selection never saves anything.
                if (view instanceof RadioButton && ((RadioButton) view).isChecked()) {
                    SortField sort = SortField.getById(checkedId);

                    if (sort == SortField.NEARBY) {
                        requestLocation(sort);
                    } else {
                        Data.saveToCache(sort, Path.FEED_SORT_FIELD);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Linear scan over the group's children; returns null when no child has the id, for example
     * -1.
     */
    private View findChildById(int checkedId) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View view = radioGroup.getChildAt(i);
            if (checkedId == view.getId()) {
                return view;
            }
        }
        return null;
    }

    @NonNull
    public RadioButton createRadioButton(Context context, SortField sortField) {
        RadioButton radioButton = new RadioButton(context) {
            // tapping the checked button clears the selection
            @Override
            public void toggle() {
                if (isChecked()) {
                    ViewParent parent = getParent();
                    if (parent instanceof RadioGroup) {
                        // The stored value is removed before clearCheck(), and the listener
                        // ignores the resulting -1 callback, so the selection stays empty.
                        Data.remove(Path.FEED_SORT_FIELD);
                        ((RadioGroup) parent).clearCheck();
                    }
                } else {
                    setChecked(true);
                }
            }
        };

        radioButton.setId(sortField.getStringId());
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        radioButton.setLayoutParams(new RadioGroup.LayoutParams(-1, -2));
        radioButton.setButtonDrawable(android.R.color.transparent);
        radioButton.setButtonDrawable(null);
        // The standard radio circle is removed, and a selector drawable on the right end shows the
        // checked state.
        radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_selector, 0);
        radioButton.setBackgroundResource(R.drawable.ripple_press_selector);
        // The same default_margin padding is applied on all four sides.
        int dp10 = ViewHelper.dimenToPx(R.dimen.default_margin);
        radioButton.setPadding(dp10, dp10, dp10, dp10);
        radioButton.setText(sortField.getStringId());

        return radioButton;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.sort);
    }

    @Override
    public boolean isUpperCase() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to PermissionRequest so that the callback passed in
        // requestLocation() gets called.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Granted and denied both lead to nearby(), which decides only by whether a location can be
     * found.
     */
    public void requestLocation(final SortField sort) {

        if (PermissionRequest.hasAllPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            nearby(sort);
        } else {
            PermissionRequest.getPermission(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    new PermissionRequest.Response() {
                        @Override
                        public void permissionGranted() {
                            nearby(sort);
                        }

                        @Override
                        public void permissionDenied() {
                            nearby(sort);
                        }
                    });
        }
    }

    public void nearby(SortField sort) {
        // When no location is found, the previously stored field is checked again, or the group is
        // cleared if none was stored, and NEARBY is not saved.
        Location location = LocationHelper.getBestLocation(getContext());
        if (location == null) {
            SortField old = (SortField) Data.get(Path.FEED_SORT_FIELD);
            if (old == null) {
                radioGroup.clearCheck();
            } else {
                radioGroup.check(old.getStringId());
            }
            AlertHelper.toast(R.string.location_not_resolved);
        } else {
            Data.saveToCache(sort, Path.FEED_SORT_FIELD);
        }
    }
}
