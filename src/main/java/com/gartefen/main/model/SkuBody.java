package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Wraps a map of SKUs, keyed by string, so that Gson writes it under the key sku; the map is
 * stored as given.
 */
public class SkuBody {
    @SerializedName("sku")
    HashMap<String, Sku> mSkuHashMap;

    public SkuBody(HashMap<String, Sku> HashMap) {
        this.mSkuHashMap = HashMap;
    }
}
