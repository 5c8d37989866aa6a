/*
 * Sort options, each pairing a string resource for its label with a server field name and a
 * descending flag. getAll returns the labels in declaration order, and getById turns a string
 * resource id back into its option.
 */
package com.gartefen.main.model;

import android.content.Context;
import android.support.annotation.StringRes;

import com.gartefen.main.R;

import java.util.ArrayList;
import java.util.List;

public enum SortField {
    /**
     * COST_ASC and COST_DESC send the same field, COST, and differ only in the desc flag.
     */
    COST_ASC(R.string.sort_by_price_asc, "COST", false),
    COST_DESC(R.string.sort_by_price_desc, "COST", true),
    POPULAR(R.string.sort_by_popular, "POPULAR", true),
    ORDER_COUNT(R.string.sort_by_order_count, "ORDER_COUNT", true),
    NEARBY(R.string.sort_by_nearby, "NEARBY", false),;

    private int stringId;
    private String field;
    private boolean desc;

    public String getField() {
        return field;
    }

    public boolean isDesc() {
        return desc;
    }

    public int getStringId() {
        return stringId;
    }

    SortField(@StringRes int stringId, String field, boolean desc) {
        this.stringId = stringId;
        this.field = field;
        this.desc = desc;
    }

    /**
     * Labels follow the order of values(), so position i in the returned list corresponds to
     * values()[i].
     */
    public static List<String> getAll(Context context) {
        List<String> all = new ArrayList<>();
        for (SortField sortField : values()) {
            all.add(context.getString(sortField.stringId));
        }
        return all;
    }

    /**
     * Returns null when no constant uses the given resource id.
     */
    public static SortField getById(int res) {
        for (SortField field : values()) {
            if (field.stringId == res) {
                return field;
            }
        }
        return null;
    }
}
