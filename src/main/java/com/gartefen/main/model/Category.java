/*
 * Models a node of the category tree as read through Gson: localized titles, child categories, an
 * ad count, and transient expanded and level state for the UI. find walks the tree depth-first by
 * id. PopularCategory ties a fixed set of eight top categories to server ids, icons and string
 * resources. Category.getIcon looks up its own id among those eight, and isShowOnMainForm uses
 * find and the ad count to decide what appears on the main form.
 */
package com.gartefen.main.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.App;
import com.gartefen.main.R;

import java.util.List;
import java.util.Locale;

import xyz.truenight.utils.log.Log;

public class Category {
    public static final int TYPE_LEAF = 0;
    public static final int TYPE_NODE = 1;
    public static final int CATEGORY_INTERESTS = -1000;
    public static final int CATEGORY_SEARCH = -2000;

    private static final String TAG = Category.class.getSimpleName();

    @SerializedName("id")
    private int mId;
    @SerializedName("parentId")
    private String mParentId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("titleEn")
    private String mTitleEn;
    @SerializedName("titleCh")
    private String mTitleCh;
    @SerializedName("child")
    private List<Category> mChildren;
    @SerializedName("advCount")
    private int mAdvCount;

    /**
     * Transient, so Gson skips them; they hold only view state such as expansion and nesting
     * depth.
     */
    private transient boolean mExpanded;
    private transient int mLevel;

    public String getTitle() {
        Locale locale = Locale.getDefault();
        Log.d(TAG, locale.getLanguage());
        // Chooses the title by the default locale's language: "ru" gives mTitle, Chinese gives
        // mTitleCh, and every other language gives mTitleEn. It also logs the language on each
        // call.
        return TextUtils.equals(locale.getLanguage(), "ru")
                ? mTitle : TextUtils.equals(locale.getLanguage(), Locale.CHINA.getLanguage())
                ? mTitleCh : mTitleEn;
    }

    public int getId() {
        return mId;
    }

    public List<Category> getChildList() {
        return mChildren;
    }

    public String getParentId() {
        return mParentId;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public boolean isLeaf() {
        // Requires the "child" list to be present; if mChildren is null, this throws
        // NullPointerException.
        return mChildren.isEmpty();
    }

    public int getAdvCount() {
        return mAdvCount;
    }

    @DrawableRes
    public int getIcon() {
        // Matches this category's id against the eight tab categories, so id 54 yields cat_male;
        // any other id falls back to no_category.
        PopularCategory[] categories = PopularCategory.getTabCategories();
        for (PopularCategory category : categories) {
            if (category.getId() == mId)
                return category.getIcon();
        }
        return R.drawable.no_category;
    }

    private boolean categoryEquals(@StringRes int category) {
        // Compares the trimmed title with the resolved string resource, ignoring case, and uses
        // only the Russian-language title field.
        return mTitle.trim().equalsIgnoreCase(App.getInstance().getString(category));
    }

    /**
     * Searches depth-first in pre-order and returns the first node whose id matches, descending
     * only into non-leaf nodes; a null list or an id not in the tree gives null.
     */
    public static Category find(int id, List<Category> categories) {
        if (categories != null) {
            for (Category category : categories) {
                if (category.getId() == id) {
                    return category;
                } else if (!category.isLeaf()) {
                    Category result = find(id, category.getChildList());
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    public static enum PopularCategory {
        FOR_WOMEN,
        FOR_MEN,
        FOR_CHILDREN,
        ELECTRONICS,
        FOR_HOME,
        HANDMADE,
        SPORTS_AND_RECREATION,
        AUTO;

        /**
         * Minimum ad count, inclusive, for a popular category to appear on the main form.
         */
        public static final int SHOW_ON_MAIN_FORM_LIMIT = 50;

        @DrawableRes
        public int getIcon() {
            // Every constant has a case, so the 0 default is never returned for the current eight
            // constants; getName and getId follow the same pattern.
            int iconRes = 0;
            switch (this) {
                case FOR_WOMEN:
                    iconRes = R.drawable.cat_female;
                    break;
                case FOR_MEN:
                    iconRes = R.drawable.cat_male;
                    break;
                case FOR_CHILDREN:
                    iconRes = R.drawable.cat_baby;
                    break;
                case ELECTRONICS:
                    iconRes = R.drawable.cat_cellphone;
                    break;
                case FOR_HOME:
                    iconRes = R.drawable.cat_home;
                    break;
                case HANDMADE:
                    iconRes = R.drawable.cat_present;
                    break;
                case SPORTS_AND_RECREATION:
                    iconRes = R.drawable.cat_volleyball;
                    break;
                case AUTO:
                    iconRes = R.drawable.cat_transport;
                    break;
            }
            return iconRes;
        }

        @StringRes
        public int getName() {
            int strRes = 0;
            switch (this) {
                case FOR_WOMEN:
                    strRes = R.string.for_women;
                    break;
                case FOR_MEN:
                    strRes = R.string.for_men;
                    break;
                case FOR_CHILDREN:
                    strRes = R.string.for_children;
                    break;
                case ELECTRONICS:
                    strRes = R.string.electronics;
                    break;
                case FOR_HOME:
                    strRes = R.string.for_home;
                    break;
                case HANDMADE:
                    strRes = R.string.handmade;
                    break;
                case SPORTS_AND_RECREATION:
                    strRes = R.string.sports_and_recreation;
                    break;
                case AUTO:
                    strRes = R.string.auto;
                    break;
            }
            return strRes;
        }

        public int getId() {
            // Server-side category ids that Category.getIcon and isShowOnMainForm match against.
            int id = 0;
            switch (this) {
                case FOR_WOMEN:
                    id = 1;
                    break;
                case FOR_MEN:
                    id = 54;
                    break;
                case FOR_CHILDREN:
                    id = 95;
                    break;
                case ELECTRONICS:
                    id = 247;
                    break;
                case FOR_HOME:
                    id = 177;
                    break;
                case HANDMADE:
                    id = 162;
                    break;
                case SPORTS_AND_RECREATION:
                    id = 680;
                    break;
                case AUTO:
                    id = 786;
                    break;
            }
            return id;
        }

        /**
         * Both factories return a new array on each call, listing all eight constants in
         * declaration order, so callers may change the array without affecting each other.
         */
        public static PopularCategory[] getTabCategories() {
            return new PopularCategory[]{ FOR_WOMEN, FOR_MEN, FOR_CHILDREN, ELECTRONICS,
                            FOR_HOME, HANDMADE, SPORTS_AND_RECREATION, AUTO };
        }

        public static PopularCategory[] getMainActivityCategories() {
            return new PopularCategory[]{ FOR_WOMEN, FOR_MEN, FOR_CHILDREN, ELECTRONICS,
                    FOR_HOME, HANDMADE, SPORTS_AND_RECREATION, AUTO };
        }

        public boolean isShowOnMainForm(List<Category> categories) {
            // Looks the category up in the given tree and shows it only with at least 50 ads: 49
            // gives false, 50 gives true, and a missing category gives false.
            Category category = Category.find(getId(), categories);
            return category != null && category.getAdvCount() >= SHOW_ON_MAIN_FORM_LIMIT;
        }
    }
}
