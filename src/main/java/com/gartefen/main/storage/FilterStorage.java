/*
 * Keeps the feed's search filters (price range, category, colour and size attributes, sort field
 * and order, saved locations and the custom-location switch) in SharedPreferences through a
 * Storage helper, and reads the live search text and selected category tab straight from views
 * registered in an in-memory cache. Each has* check compares a stored value with its empty
 * default. hasAdditionalFilters and clearAdditionalFilters group price, colour, size and sort so
 * they are tested or reset together, while category, search text and location are left alone.
 * isDefaultFilter reads the reactive Data paths instead of the stored values.
 */
package com.gartefen.main.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.widget.SearchView;

import com.gartefen.main.App;
import com.gartefen.main.model.Attribute;
import com.gartefen.main.model.Category;
import com.gartefen.main.model.FeedCountry;
import com.gartefen.main.model.SimpleLocation;
import com.gartefen.main.model.SortField;
import com.gartefen.main.util.helper.LocationHelper;
import com.gartefen.main.util.library.Storage;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;

import xyz.truenight.utils.MemoryCache;
import xyz.truenight.utils.Utils;

public class FilterStorage {

    /**
     * Shared backing store for every persisted filter here; the anonymous subclass supplies a
     * private SharedPreferences file opened from the App instance.
     */
    private static final Storage INSTANCE = new Storage() {
        @Override
        public SharedPreferences getPrefs() {
            return App.getInstance().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        }
    };

    private static final String LAST_GPS_LOCATION = "last_gps_location";

    private static final String FILTER_CATEGORY_ID = "category_id";
    private static final String FILTER_COLOR = "filter_color";
    private static final String FILTER_SIZE = "filter_size";
    private static final String FILTER_PRICE_TO = "price_to";
    private static final String FILTER_PRICE_FROM = "price_from";
    /**
     * Upper bound for the price range; a stored price-to equal to this value means the range has
     * no upper limit.
     */
    public static final int MAX_FILTER_VALUE = 1000000;
    private static final String FILTER_CUSTOM_LOCATION = "selected_custom_location";
    private static final String FILTER_TEMP_CUSTOM_LOCATION = "selected_temp_custom_location";
    private static final String FILTER_SORT_FIELD = "price_sort_field";
    private static final String FILTER_SORT_ORDER = "price_sort_order";
    private static final String USE_CUSTOM_LOCATION_FILTER = "use_custom_location_filter";

    public static SimpleLocation getLastGpsLocation() {
        // Falls back to SimpleLocation.MOSCOW until a GPS fix has been saved.
        return INSTANCE.getObject(LAST_GPS_LOCATION, SimpleLocation.MOSCOW, SimpleLocation.class);
    }

    public static void saveLastGpsLocation(SimpleLocation simpleLocation) {
        INSTANCE.saveObject(LAST_GPS_LOCATION, simpleLocation);
    }

    /**
     * True only when a registered search view holds non-empty text; with no view registered
     * getSearchText yields "", so this is false.
     */
    public static boolean hasSearchFilter() {
        return !TextUtils.isEmpty(getSearchText());
    }

    public static boolean hasCategoryFilter() {
        int categoryId = getCategoryId();

        // -1 is the default returned by getCategoryId when nothing is stored, so it means no
        // category filter.
        return categoryId != -1;
    }

    public static boolean hasPriceFilter() {
        // The range counts as filtered unless it spans the full 0 to MAX_FILTER_VALUE span; for
        // example from 0 and to 500 gives true.
        return getPriceFrom() != 0 || getPriceTo() != MAX_FILTER_VALUE;
    }

    public static boolean hasColorFilter() {
        Attribute filter = getColorFilter();
        // An attribute counts only when it carries both a key and at least one value, so a saved
        // attribute with an empty value list is treated as no filter.
        return filter != null && !Utils.isEmpty(filter.getKey()) && !Utils.isEmpty(filter.getValues());
    }

    public static boolean hasSizeFilter() {
        Attribute filter = getSizeFilter();
        return filter != null && !Utils.isEmpty(filter.getKey()) && !Utils.isEmpty(filter.getValues());
    }

    private static boolean hasSort() {
        SortField sortField = getSortField();
        boolean sortDesc = isSortDesc();
        // Either a chosen field or a descending flag counts as a sort.
        return sortField != null || sortDesc;
    }

    /**
     * Category and search text are deliberately left out, matching what clearAdditionalFilters
     * resets.
     */
    public static boolean hasAdditionalFilters() {
        return hasPriceFilter() || hasColorFilter() || hasSizeFilter() || hasSort();
    }

    /**
     * Removing the keys makes each getter fall back to its default, which the has* checks treat as
     * unset.
     */
    public static void clearAdditionalFilters() {
        clearPrice();
        clearColorFilter();
        clearSizeFilter();
        clearSort();
    }

    private static void clearSort() {
        INSTANCE.remove(FILTER_SORT_FIELD);
        INSTANCE.remove(FILTER_SORT_ORDER);
    }

    public static double getPriceTo() {
        // Stored as an int but returned widened to double; defaults to MAX_FILTER_VALUE so an
        // absent key reads as no upper limit.
        return INSTANCE.getInt(FILTER_PRICE_TO, MAX_FILTER_VALUE);
    }

    public static void setPriceTo(int priceTo) {
        INSTANCE.saveInt(FILTER_PRICE_TO, priceTo);
    }

    public static double getPriceFrom() {
        return INSTANCE.getInt(FILTER_PRICE_FROM);
    }

    public static void setPriceFrom(int priceFrom) {
        INSTANCE.saveInt(FILTER_PRICE_FROM, priceFrom);
    }

    public static void clearPrice() {
        INSTANCE.remove(FILTER_PRICE_TO);
        INSTANCE.remove(FILTER_PRICE_FROM);
    }

    public static int getCategoryId() {
        // Stored as an object rather than an int so the -1 default can be supplied; callers
        // compare against -1 to detect no category.
        return INSTANCE.getObject(FILTER_CATEGORY_ID, -1, Integer.class);
    }

    public static void setCategoryId(Integer categoryId) {
        INSTANCE.saveObject(FILTER_CATEGORY_ID, categoryId);
    }

    public static void clearCategoryId() {
        INSTANCE.remove(FILTER_CATEGORY_ID);
    }

    public static void setColorFilter(Attribute colorFilter) {
        INSTANCE.saveObject(FILTER_COLOR, colorFilter);
    }

    public static void setSizeFilter(Attribute sizeFilter) {
        INSTANCE.saveObject(FILTER_SIZE, sizeFilter);
    }

    public static Attribute getColorFilter() {
        return INSTANCE.getObject(FILTER_COLOR, Attribute.class);
    }

    public static Attribute getSizeFilter() {
        return INSTANCE.getObject(FILTER_SIZE, Attribute.class);
    }

    public static void clearColorFilter() {
        INSTANCE.remove(FILTER_COLOR);
    }

    public static void clearSizeFilter() {
        INSTANCE.remove(FILTER_SIZE);
    }

    /**
     * Holds view references rather than values, so search text and the selected tab are read live
     * from the UI at the moment of each call.
     */
    private enum ViewSoftCache {
        SEARCH_VIEW, SEARCH_CATEGORY, SHOP_SEARCH_VIEW;

        private static final MemoryCache<Object, Object> CACHE = new MemoryCache<>();

        /**
         * A later put under the same key replaces the earlier view.
         */
        public static <T> void put(ViewSoftCache key, T val) {
            CACHE.put(key, val);
        }

        @SuppressWarnings("unchecked")
        public static <T> T get(ViewSoftCache key) {
            // A NullPointerException from the cache lookup is swallowed, so a failed lookup reads
            // as null.
            Object o = null;
            try {
                o = CACHE.get(key);
            } catch (NullPointerException ignored) {
            }
            return (T) o;
        }

        @SuppressWarnings("unchecked")
        public static <T> T get(ViewSoftCache key, Class<T> tClass) {
            Object o = null;
            try {
                o = CACHE.get(key);
            } catch (NullPointerException ignored) {
            }
            return (T) o;
        }
    }

    public static void setShopSearchQuerySource(SearchView searchView) {
        ViewSoftCache.put(ViewSoftCache.SHOP_SEARCH_VIEW, searchView);
    }

    /**
     * Both views must be registered for getSearchText and getSelectedPopularCategory to return
     * anything other than their fallbacks.
     */
    public static void setSearchQuerySource(SearchView searchView, TabLayout tabLayout) {
        ViewSoftCache.put(ViewSoftCache.SEARCH_VIEW, searchView);
        ViewSoftCache.put(ViewSoftCache.SEARCH_CATEGORY, tabLayout);
    }

    public static String getShopSearchText() {
        String query;
        try {
            // Any failure, including a null view when none is registered, yields an empty string
            // rather than propagating.
            query = ViewSoftCache.get(ViewSoftCache.SHOP_SEARCH_VIEW, SearchView.class).getQuery().toString();
        } catch (Exception ignored) {
            query = "";
        }
        return query;
    }

    public static String getSearchText() {
        String query;
        try {
            query = ViewSoftCache.get(ViewSoftCache.SEARCH_VIEW, SearchView.class).getQuery().toString();
        } catch (Exception ignored) {
            query = "";
        }
        return query;
    }

    /**
     * Follows the selected tab's tag to a PopularCategory and resolves its id through
     * CategoryStorage; a missing view, no selected tab or a tag of another type all end in null.
     */
    private static Category getSelectedPopularCategory() {
        Category category = null;
        try {
            TabLayout tabLayout = ViewSoftCache.get(ViewSoftCache.SEARCH_CATEGORY);
            TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
            Category.PopularCategory popularCategory = (Category.PopularCategory) tab.getTag();
            category = CategoryStorage.findCategoryById(popularCategory.getId());
        } catch (Exception ignored) {
        }
        return category;
    }

    public static void setSelectedMyLocation(SimpleLocation location) {
        INSTANCE.saveObject(FILTER_CUSTOM_LOCATION, location);
    }

    public static SimpleLocation getSelectedMyLocation() {
        // Shares the SimpleLocation.MOSCOW fallback with the last GPS location, so both start at
        // the same point.
        return INSTANCE.getObject(FILTER_CUSTOM_LOCATION, SimpleLocation.MOSCOW, SimpleLocation.class);
    }

    public static void setTempMyLocation(SimpleLocation location) {
        INSTANCE.saveObject(FILTER_TEMP_CUSTOM_LOCATION, location);
    }

    public static SimpleLocation getTempMyLocation() {
        // No fallback here, unlike the selected location.
        return INSTANCE.getObject(FILTER_TEMP_CUSTOM_LOCATION, SimpleLocation.class);
    }

    public static void setUseCustomLocationFilter(boolean useCustomLocationFilter) {
        INSTANCE.saveBoolean(USE_CUSTOM_LOCATION_FILTER, useCustomLocationFilter);
    }

    public static boolean isUseCustomLocationFilter() {
        // Defaults to true, so the custom location is used until something is stored.
        return INSTANCE.getBoolean(USE_CUSTOM_LOCATION_FILTER, true);
    }

    /**
     * Runs only while the flag has never been stored: a device without a provider location gets
     * the custom-location filter, otherwise the provider is used. Once saved, later calls keep the
     * user's choice.
     */
    public static void updateUseCustomLocationFilter(Activity activity) {
        if (!INSTANCE.contains(USE_CUSTOM_LOCATION_FILTER)) {
            setUseCustomLocationFilter(!LocationHelper.hasProviderLocation(activity));
        }
    }

    public static void setSortField(SortField sortField) {
        INSTANCE.saveObject(FILTER_SORT_FIELD, sortField);
    }

    public static SortField getSortField() {
        // null default means no sort field chosen, which hasSort relies on.
        return INSTANCE.getObject(FILTER_SORT_FIELD, null, SortField.class);
    }

    public static void setSortDesc(boolean priceDesc) {
        INSTANCE.saveBoolean(FILTER_SORT_ORDER, priceDesc);
    }

    public static boolean isSortDesc() {
        // True means descending; hasSort treats it as a sort even when no field is set.
        return INSTANCE.getBoolean(FILTER_SORT_ORDER);
    }

    /**
     * True only when price from is 0, price to is MAX_FILTER_VALUE, and no colour or size is set
     * in the reactive Data store; the stored preferences are not consulted.
     */
    public static boolean isDefaultFilter() {
        boolean priceFromEmpty = Utils.safe(Data.<Integer>get(Path.FEED_PRICE_FROM)) == 0;
        // An absent price-to falls back to MAX_FILTER_VALUE so it counts as empty.
        boolean priceToEmpty = Utils.safe(Data.<Integer>get(Path.FEED_PRICE_TO), MAX_FILTER_VALUE) == MAX_FILTER_VALUE;
        boolean colorEmpty = Data.get(Path.FEED_FILTER_COLOR) == null;
        boolean sizeEmpty = Data.get(Path.FEED_FILTER_SIZE) == null;
        return priceFromEmpty && priceToEmpty && colorEmpty && sizeEmpty;
    }

    /**
     * Fixed to one country; getFeedCountryCode derives its code from this.
     */
    public static FeedCountry getFeedCountry() {
        return FeedCountry.RUSSIA;
    }

    public static String getFeedCountryCode() {
        return getFeedCountry().getCode();
    }
}
