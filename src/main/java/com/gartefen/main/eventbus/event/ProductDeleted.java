/*
 * Event carrying the affected product card with a State (pending, canceled or finished) and a Type
 * that tells hidden from deleted. The values are public final fields with no getters or checks, so
 * any of them may be null.
 */
package com.gartefen.main.eventbus.event;

import com.gartefen.main.model.ProductCard;

/**
 * Class is used when product deleted or hidden
 */
public class ProductDeleted {
    public final ProductCard product;
    public final ProductDeleted.State state;
    public final ProductDeleted.Type type;

    public ProductDeleted(ProductCard productCard, ProductDeleted.State state, ProductDeleted.Type type) {
        this.product = productCard;
        this.state = state;
        this.type = type;
    }

    public static enum State {
        PENDING, CANCELED, FINISHED;

        private State() {
        }
    }

    public static enum Type {
        HIDDEN, DELETED;

        private Type() {
        }
    }

}
