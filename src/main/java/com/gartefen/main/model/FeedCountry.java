/*
 * Feed countries, each mapped by getCode to a two-letter code: RUSSIA to RU, CHINA to CN.
 */
package com.gartefen.main.model;

public enum FeedCountry {
    RUSSIA,
    CHINA;

    public String getCode() {
        String val = "";

        switch (this) {
            case RUSSIA:
                val = "RU";
                break;
            case CHINA:
                val = "CN";
                break;
        }

        return val;
    }
}
