package com.gartefen.main.eventbus.event;

import com.gartefen.main.model.ProductCard;

/**
 * Class is used when product updated
 */
public class ProductUpdated {

    /**
     * Carries the updated card as a public final field.
     */
    public final ProductCard product;

    public ProductUpdated(ProductCard product) {
        this.product = product;
    }
}
