/*
 * Mutable holder pairing an edit-mode flag with a shop response waiting to be applied.
 */
package com.gartefen.main.model;

import com.gartefen.main.model.response.ShopResponse;

public class EditShopState {
    public boolean editMode;
    public ShopResponse pendingShop;
}
