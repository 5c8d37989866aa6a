/*
 * Static accessors for app-wide settings kept in a SharedPreferences file named CommonStorage, all
 * going through one private instance of the Storage base class. Each setting has its own key
 * constant. The three check flags default to true, so those checks stay due until something stores
 * false. The seller product view type is read back as a constant, while its setter and the switch
 * method write to preferences.
 */
package com.gartefen.main.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartefen.main.App;
import com.gartefen.main.fragment.ShopProductsFragment;
import com.gartefen.main.util.library.Storage;

public class CommonStorage extends Storage {

    /**
     * The single instance whose getPrefs and inherited Storage read and write helpers every static
     * method here uses.
     */
    private static final CommonStorage INSTANCE = new CommonStorage();

    @Override
    public SharedPreferences getPrefs() {
        // getClass().getSimpleName() gives CommonStorage for INSTANCE, so every value lands in
        // that one preferences file.
        return App.getInstance().getSharedPreferences(
                getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    private static final String APP_RATING_VALUE = "app_rating_value";
    private static final String SELLER_PRODUCT_VIEW_TYPE = "seller_product_view_type";
    private static final String CHECK_UPDATES = "app_updates";
    private static final String CHECK_PLAY_SERVICES = "play_services";
    private static final String CHECK_CURRENT_TIME = "current_time";
    private static final String API_URL_PREFIX = "api_url_prefix";

    /**
     * Public, unlike the other keys, so code outside the class can refer to this key.
     */
    public static final String SELECT_FILE_NAME = "select_file_name";

    public static int getRating() {
        return INSTANCE.getInt(APP_RATING_VALUE);
    }

    public static void setRating(int ratingValue) {
        INSTANCE.saveInt(APP_RATING_VALUE, ratingValue);
    }

    public static ShopProductsFragment.ViewType getSellerProductViewType() {
        return ShopProductsFragment.ViewType.SMALL_ITEMS;
    }

    public static void setSellerProductViewType(ShopProductsFragment.ViewType viewType) {
        INSTANCE.saveObject(SELLER_PRODUCT_VIEW_TYPE, viewType);
    }

    /**
     * Steps to the next ViewType in declaration order and wraps from the last back to the first.
     * For example, with three values, ordinal 2 goes to values()[0] and ordinal 0 to values()[1].
     */
    public static void switchSellerProductViewType() {
        ShopProductsFragment.ViewType now = CommonStorage.getSellerProductViewType();
        if (now.ordinal() == ShopProductsFragment.ViewType.values().length - 1) {
            setSellerProductViewType(ShopProductsFragment.ViewType.values()[0]);
        } else {
            setSellerProductViewType(ShopProductsFragment.ViewType.values()[now.ordinal() + 1]);
        }
    }

    public static void setNeedToCheckUpdates(boolean need) {
        INSTANCE.saveBoolean(CHECK_UPDATES, need);
    }

    public static boolean isNeedToCheckUpdates() {
        return INSTANCE.getBoolean(CHECK_UPDATES, true);
    }

    public static void setNeedToCheckPlayServices(boolean need) {
        INSTANCE.saveBoolean(CHECK_PLAY_SERVICES, need);
    }

    public static boolean isNeedToCheckPlayServices() {
        return INSTANCE.getBoolean(CHECK_PLAY_SERVICES, true);
    }

    public static void setNeedToCheckTime(boolean need) {
        INSTANCE.saveBoolean(CHECK_CURRENT_TIME, need);
    }

    public static boolean isNeedToCheckTime() {
        return INSTANCE.getBoolean(CHECK_CURRENT_TIME, true);
    }

    public static String getSelectFileName() {
        return INSTANCE.getString(SELECT_FILE_NAME);
    }

    public static void setSelectFileName(String selectFileName) {
        INSTANCE.saveString(SELECT_FILE_NAME, selectFileName);
    }
}
