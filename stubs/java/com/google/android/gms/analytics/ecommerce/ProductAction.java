/*
 * Plain stand-in for Google Analytics (play-services-analytics), which no registry here serves:
 * an ecommerce action for hits.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * What happened to the products of a hit: "click", "detail", "add", "checkout" and so on.
 */
public class ProductAction {

    private final Map<String, String> mParams = new HashMap<>();

    public ProductAction(String action) {
        mParams.put("&pa", action);
    }

    public ProductAction setProductActionList(String list) {
        mParams.put("&pal", list);
        return this;
    }

    public ProductAction setTransactionId(String id) {
        mParams.put("&ti", id);
        return this;
    }

    public ProductAction setCheckoutStep(int step) {
        mParams.put("&cos", String.valueOf(step));
        return this;
    }

    public ProductAction setCheckoutOptions(String options) {
        mParams.put("&col", options);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(mParams);
    }
}
