/*
 * Saves small pieces of user-flow state, namely which shop image is being requested and pending
 * and current address actions, as objects in a private SharedPreferences file. Each value is
 * written and read under a fixed string key, so a setter and its getter must use the same key.
 */
package com.gartefen.main.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartefen.main.App;
import com.gartefen.main.adapter.ShopEditAdapter;
import com.gartefen.main.model.AddressAction;
import com.gartefen.main.util.library.Storage;

public class UserStorage extends Storage {

    private static final UserStorage INSTANCE = new UserStorage();

    @Override
    public SharedPreferences getPrefs() {
        // Opens the preferences file named after this class's simple name, keeping these values
        // apart from other stores.
        return App.getInstance().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    public static void setShopRequestedImageType(ShopEditAdapter.RequestedImageType requestedImageType) {
        UserStorage.INSTANCE.saveObject("requested_image_type", requestedImageType);
    }

    public static ShopEditAdapter.RequestedImageType getShopRequestedImageType() {
        // Falls back to NONE when nothing has been saved.
        return UserStorage.INSTANCE.getObject("requested_image_type", ShopEditAdapter.RequestedImageType.NONE, ShopEditAdapter.RequestedImageType.class);
    }

    public static void setPendingAddressAction(AddressAction addressAction) {
        UserStorage.INSTANCE.saveObject("pending_address_action", addressAction);
    }

    public static AddressAction getPendingAddressAction() {
        // Stored under its own key, separate from the current address action, so the two can hold
        // different values.
        return UserStorage.INSTANCE.getObject("pending_address_action", AddressAction.class);
    }

    public static void setAddressAction(AddressAction addressAction) {
        UserStorage.INSTANCE.saveObject("address_action", addressAction);
    }

    public static AddressAction getAddressAction() {
        return UserStorage.INSTANCE.getObject("address_action", AddressAction.class);
    }
}
