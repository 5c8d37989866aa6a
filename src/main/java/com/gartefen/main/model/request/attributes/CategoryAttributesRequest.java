/*
 * A GET for the attribute dictionary of one category, with the id placed in the path. The
 * List<Attribute> response type comes from reflection.
 */
package com.gartefen.main.model.request.attributes;

import com.gartefen.main.model.Attribute;
import com.gartefen.main.model.request.Request;

import java.util.List;

public class CategoryAttributesRequest extends Request<List<Attribute>> {

    public CategoryAttributesRequest(int categoryId) {
        super(METHOD_GET, "/beta/ware/attributes/dictionary/category/" + categoryId + "/");
    }
}
