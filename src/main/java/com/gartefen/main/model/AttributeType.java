/*
 * Attribute kinds, each with a numeric code: ENUM is 1 and COLOR_ENUM is 2; COLOR_ENUM values
 * display their text instead of their raw value.
 */
package com.gartefen.main.model;

public enum AttributeType {
    ENUM(1),
    COLOR_ENUM(2);

    private final int code;

    private AttributeType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
