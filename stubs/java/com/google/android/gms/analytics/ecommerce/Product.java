/*
 * Plain stand-in for Google Analytics (play-services-analytics), which no registry here serves:
 * an ecommerce product for hits.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Product fields for an ecommerce hit.
 */
public class Product {

    private final Map<String, String> mFields = new HashMap<>();

    public Product setId(String id) {
        mFields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        mFields.put("nm", name);
        return this;
    }

    public Product setCategory(String category) {
        mFields.put("ca", category);
        return this;
    }

    public Product setBrand(String brand) {
        mFields.put("br", brand);
        return this;
    }

    public Product setPrice(double price) {
        mFields.put("pr", String.valueOf(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        mFields.put("qt", String.valueOf(quantity));
        return this;
    }

    public Product setPosition(int position) {
        mFields.put("ps", String.valueOf(position));
        return this;
    }

    /**
     * The fields as hit parameters under the prefix, e.g. "&pr1id".
     */
    public Map<String, String> build(String prefix) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> entry : mFields.entrySet()) {
            params.put(prefix + entry.getKey(), entry.getValue());
        }
        return params;
    }
}
