/*
 * Plain stand-in for Google Analytics (play-services-analytics), which no registry here serves:
 * hit builders that collect their parameters into a map.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for hits; build() gives the parameters as a map.
 */
public class HitBuilders {

    /**
     * An event hit with its category, action, custom dimensions and ecommerce parts.
     */
    public static class EventBuilder {
        private final Map<String, String> mParams = new HashMap<>();
        private int mProductCount;
        private int mImpressionCount;

        public EventBuilder() {
            mParams.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            mParams.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("&ea", action);
            return this;
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            mParams.put("&cd" + index, dimension);
            return this;
        }

        public EventBuilder setCampaignParamsFromUrl(String url) {
            mParams.put("&dl", url);
            return this;
        }

        public EventBuilder addProduct(Product product) {
            mProductCount++;
            mParams.putAll(product.build("&pr" + mProductCount));
            return this;
        }

        public EventBuilder addImpression(Product product, String impressionList) {
            mImpressionCount++;
            mParams.put("&il1nm", impressionList);
            mParams.putAll(product.build("&il1pi" + mImpressionCount));
            return this;
        }

        public EventBuilder setProductAction(ProductAction action) {
            mParams.putAll(action.build());
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }
}
