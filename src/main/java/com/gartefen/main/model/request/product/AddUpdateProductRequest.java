/*
 * Builds a request that saves a product to /beta/ware/update, with properties set from the product
 * and cost added after them as the cost's amount value.
 */
package com.gartefen.main.model.request.product;

import com.gartefen.main.model.SimpleProduct;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.ProductCardResponse;

public class AddUpdateProductRequest extends Request<ProductCardResponse> {

    public AddUpdateProductRequest(SimpleProduct product) {
        super("/beta/ware/update");
        setProperty(product);
        addProperty("cost", product.getCost().getAmountVal());
    }
}
