/*
 * Kinds of banner content: a single ad, several ads, a single shop, several shops, or a URL.
 */
package com.gartefen.main.model;

public enum BannerType {
    ADV,
    ADVS,
    SHOP,
    SHOPS,
    URL
}
