/*
 * Gson model of a named filter and its attribute list, where each Attribute adds an optional
 * active flag to SkuResponse.SingleAttribute.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.response.SkuResponse;

import java.util.List;

import xyz.truenight.utils.Utils;

public class Filter {
    @SerializedName("name")
    private String mName;

    @SerializedName("attributes")
    private List<Attribute> mAttributes;

    public List<Attribute> getAttributes() {
        return mAttributes;
    }

    public String getName() {
        return mName;
    }

    public static class Attribute extends SkuResponse.SingleAttribute {
        @SerializedName("active")
        private Boolean mActive;

        public Attribute(String text, String value) {
            super(text, value);
        }

        public boolean isActive() {
            // mActive is boxed so that a missing "active" key stays null; the value is passed to
            // Utils.safe with true as the fallback.
            return Utils.safe(mActive, true);
        }
    }
}
