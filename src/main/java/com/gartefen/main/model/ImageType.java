/*
 * Image categories, each carrying a numeric id: ADV is 1, MESSAGING is 2.
 */
package com.gartefen.main.model;

public enum ImageType {
    ADV(1),

    MESSAGING(2);

    private int mId;

    private ImageType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
