/*
 * Supplies a FragmentPagerAdapter with a fixed list of pages, each wrapped in a FragmentWrapper
 * that works out the tab title. Pages may be given as bare fragments, which take their title from
 * the fragment if it is a PlaceholderFragment, or as wrappers with an explicit title. getPageTitle
 * resolves titles with the App instance as context and upper-cases them in the default locale when
 * the wrapper asks for it.
 */
package com.gartefen.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gartefen.main.App;
import com.gartefen.main.fragment.PlaceholderFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tab pages in the order given. A page's title comes from its FragmentWrapper, or from the
 * fragment itself when it is a PlaceholderFragment.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private final List<FragmentWrapper> mPages = new ArrayList<>();

    /**
     * Bare fragments get the private wrapper with no title, so the title and upper-casing both
     * come from the fragment when it is a PlaceholderFragment.
     */
    public SectionsPagerAdapter(FragmentManager fm, Fragment... fragments) {
        super(fm);
        for (Fragment fragment : fragments) {
            mPages.add(new FragmentWrapper(fragment));
        }
    }

    /**
     * Wrappers keep the order given; a non-null wrapper title takes precedence over any title of
     * the fragment.
     */
    public SectionsPagerAdapter(FragmentManager fm, FragmentWrapper... pages) {
        super(fm);
        for (FragmentWrapper page : pages) {
            mPages.add(page);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance that was given at construction, not a new one.
        return mPages.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the application instance rather than a view's context to resolve the title.
        return mPages.get(position).getTitle(App.getInstance());
    }

    /**
     * A page with its tab title.
     */
    public static class FragmentWrapper implements PlaceholderFragment {
        private final String mTitle;
        private final boolean mUpperCase;
        private final Fragment mFragment;

        /**
         * Titles given this way are upper-cased unless the three-argument constructor says
         * otherwise.
         */
        public FragmentWrapper(String title, Fragment fragment) {
            this(title, true, fragment);
        }

        public FragmentWrapper(String title, boolean upperCase, Fragment fragment) {
            mTitle = title;
            mUpperCase = upperCase;
            mFragment = fragment;
        }

        /**
         * Upper-cases only when the fragment is a PlaceholderFragment asking for it; for any other
         * fragment getTitle returns null.
         */
        private FragmentWrapper(Fragment fragment) {
            mTitle = null;
            mUpperCase = fragment instanceof PlaceholderFragment && ((PlaceholderFragment) fragment).isUpperCase();
            mFragment = fragment;
        }

        public Fragment getFragment() {
            return mFragment;
        }

        @Override
        public String getTitle(Context context) {
            // Example: a null title around a PlaceholderFragment that returns "Shops" with
            // upper-casing on gives "SHOPS"; title "Orders" with upperCase false gives "Orders".
            String title = mTitle;
            if (title == null && mFragment instanceof PlaceholderFragment) {
                title = ((PlaceholderFragment) mFragment).getTitle(context);
            }
            // The null check covers the case where neither the wrapper nor the fragment supplies a
            // title.
            if (title != null && mUpperCase) {
                title = title.toUpperCase(Locale.getDefault());
            }
            return title;
        }

        @Override
        public boolean isUpperCase() {
            return mUpperCase;
        }
    }
}
