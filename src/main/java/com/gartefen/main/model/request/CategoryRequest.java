/*
 * A GET for the category list that sends the feed country code from FilterStorage as an encoded
 * query parameter. The List<Category> response type is found by reflection.
 */
package com.gartefen.main.model.request;

import com.gartefen.main.model.Category;
import com.gartefen.main.storage.FilterStorage;

import java.util.List;

public class CategoryRequest extends Request<List<Category>> {

    public CategoryRequest() {
        super(METHOD_GET, "/beta/categories/");
        addProperty("country", FilterStorage.getFeedCountryCode());
    }
}
