/*
 * Placement kinds for banners; declaration order drives how Offer sorts.
 */
package com.gartefen.main.model;

public enum PositionType {
    MAIN,
    MAIN_CATEGORY,
    CATALOG_CATEGORY
}
