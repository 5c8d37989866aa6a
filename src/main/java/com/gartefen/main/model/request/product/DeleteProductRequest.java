/*
 * Builds a DELETE request for the product with the given id under /beta/ware/.
 */
package com.gartefen.main.model.request.product;

import com.gartefen.main.model.request.Request;

public class DeleteProductRequest extends Request {

    public DeleteProductRequest(String productId) {
        super("DELETE", "/beta/ware/" + productId, Object.class);
    }
}
