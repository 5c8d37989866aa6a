/*
 * Represents one product variant as a set of attribute values, each stored under its own key.
 * Equality and hash depend only on which values are present, never on their order. The transient
 * generated name is left out of Gson serialization and is computed once, in the constructor, from
 * the hash plus an offset.
 */
package com.gartefen.main.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class Sku {
    @SerializedName("attributes")
    private HashMap<String, Attribute.Value> mAttributes = new HashMap<>();
    private transient String mGeneratedName;

    /**
     * A later value with the same key replaces an earlier one, and the name is generated only
     * after the map is filled because it depends on the hash.
     */
    public Sku(int offset, Attribute.Value... values) {
        for (Attribute.Value value : values) {
            mAttributes.put(value.getKey(), value);
        }
        mGeneratedName = getVendorCode(offset);
    }

    public HashMap<String, Attribute.Value> getAttributes() {
        return mAttributes;
    }

    public String getGeneratedName() {
        return mGeneratedName;
    }

    /**
     * Returns the first ENUM value in HashMap iteration order, which is not insertion order, or
     * null if there is none.
     */
    public Attribute.Value getFirstValue() {
        Attribute.Value result = null;
        for (Attribute.Value value : mAttributes.values()) {
            if (value.getType() == AttributeType.ENUM) {
                result = value;
                break;
            }
        }
        return result;
    }

    public Attribute.Value getFirstColorValue() {
        Attribute.Value result = null;
        for (Attribute.Value value : mAttributes.values()) {
            if (value.getType() == AttributeType.COLOR_ENUM) {
                result = value;
                break;
            }
        }
        return result;
    }

    @NonNull
    public String getVendorCode(int offset) {
        // With a hash of 42 and an offset of 3 the result is SKU45; if the sum overflows to
        // Integer.MIN_VALUE, Math.abs keeps it negative.
        return "SKU" + Math.abs(hashCode() + offset);
    }

    @Override
    public int hashCode() {
        // Starts from the number of values (an Integer's hashCode is its value) and adds each
        // value's hash, so the order of values does not change the result.
        int hash = ((Integer) mAttributes.values().size()).hashCode();
        for (Attribute.Value value : mAttributes.values()) {
            hash += value.hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        // For null or a non-Sku object this falls back to Object.equals, which gives false.
        if (o == null || !(o instanceof Sku)) {
            return super.equals(o);
        }
        if (mAttributes.values().size() != ((Sku) o).getAttributes().values().size()) {
            return false;
        }
        for (Attribute.Value value : mAttributes.values()) {
            if (!((Sku) o).getAttributes().values().contains(value)) {
                return false;
            }
        }
        return true;
    }
}
