/*
 * Describes a product attribute as read through Gson: its key, type, SKU and required flags,
 * localized name and description, and the list of allowed values. Value holds a raw value string
 * and its type; AttributeValue pairs display text with a Value and sorts by that text;
 * AttributeText wraps a single text string. Equality of values depends on type and raw string, and
 * display depends on whether the type is COLOR_ENUM.
 */
package com.gartefen.main.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import xyz.truenight.utils.Utils;

public class Attribute {
    @SerializedName("key")
    private String mKey;
    @SerializedName("type")
    private AttributeType mType;
    @SerializedName("sku")
    private boolean mSku;
    @SerializedName("required")
    private boolean mRequired;
    @SerializedName("name")
    private AttributeText mName;
    @SerializedName("description")
    private AttributeText mDescription;
    @SerializedName("values")
    private List<AttributeValue> mValues;

    /**
     * Requires the "name" object to be present in the JSON; if mName is null, this throws
     * NullPointerException, and getDescription behaves the same way.
     */
    public String getName() {
        return mName.mText;
    }

    public String getDescription() {
        return mDescription.mText;
    }

    public AttributeType getType() {
        return mType;
    }

    public boolean isSku() {
        return mSku;
    }

    public List<AttributeValue> getValues() {
        return mValues;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setValues(List<AttributeValue> values) {
        mValues = values;
    }

    public static class Value {
        @SerializedName("value")
        private String mValue;
        @SerializedName("type")
        private AttributeType mType;
        /**
         * Transient, so Gson neither reads nor writes it; it is set only through setKey and read
         * back through getKey.
         */
        private transient String mName;

        public AttributeType getType() {
            return mType;
        }

        public String getValue() {
            // Only this accessor trims; equals, hashCode and the split methods work on the
            // untrimmed string.
            return mValue.trim();
        }

        /**
         * Splits on a single space, so "42 EU" gives "42" here and "EU" from getSplittedKey; a
         * value with no space makes getSplittedKey throw ArrayIndexOutOfBoundsException.
         */
        public String getSplittedValue() {
            return mValue.split(" ")[0];
        }

        public String getSplittedKey() {
            return mValue.split(" ")[1];
        }

        public Value(String value) {
            mValue = value;
        }

        public Value(String value, AttributeType type) {
            mValue = value;
            mType = type;
        }

        public String getKey() {
            return mName;
        }

        public void setKey(String name) {
            mName = name;
        }

        @Override
        public int hashCode() {
            // Hashes the concatenation of the type name and the raw value, for example COLOR_ENUM
            // with "red" hashes "COLOR_ENUMred", which agrees with equals; the transient name
            // plays no part.
            return (mType + mValue).hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof Value && Utils.equal(mType, ((Value) o).mType)
                    && Utils.equal(mValue, ((Value) o).mValue);
        }
    }

    public static class AttributeValue implements Comparable<AttributeValue> {
        @SerializedName("value")
        private Value mValue;
        @SerializedName("text")
        private AttributeText mText;

        public AttributeValue(String text, String value) {
            mText = new AttributeText(text);
            mValue = new Value(value);
        }

        public String getText() {
            return mText.mText;
        }

        public String getValue() {
            return mValue.mValue;
        }

        public Value getValueInstance() {
            return mValue;
        }

        public AttributeType getType() {
            return mValue.mType;
        }

        @Override
        public int compareTo(@NonNull AttributeValue another) {
            // Orders values by their display text with case-sensitive String.compareTo, so "Red"
            // sorts before "blue".
            return mText.mText.compareTo(another.mText.mText);
        }

        @Override
        public int hashCode() {
            return mText.hashCode() + mValue.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof AttributeValue && Utils.equal(mText, ((AttributeValue) o).mText)
                    && Utils.equal(mValue, ((AttributeValue) o).mValue);
        }

        @Override
        public String toString() {
            // Color values show their human text, while other values show their trimmed raw value.
            return mValue.getType() == AttributeType.COLOR_ENUM ? getText() : mValue.getValue();
        }
    }

    public static class AttributeText {
        @SerializedName("text")
        private String mText;

        public String getText() {
            return mText;
        }

        AttributeText(String text) {
            mText = text;
        }

        @Override
        public int hashCode() {
            // Both hashCode and equals require non-null text and throw NullPointerException
            // otherwise.
            return mText.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof AttributeText && mText.equals(((AttributeText) o).mText);
        }
    }
}
