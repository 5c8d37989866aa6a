package com.gartefen.main.fragment;

import android.content.Context;

/**
 * Supplies a display title and whether to upper-case it.
 */
public interface PlaceholderFragment {
    /**
     * @return title of this fragment
     */
    String getTitle(Context context);

    /**
     * @return true if the title should be shown in upper case
     */
    boolean isUpperCase();
}
