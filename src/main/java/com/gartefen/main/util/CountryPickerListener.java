package com.gartefen.main.util;

/**
 * Receives the country picked in CountryPicker.
 */
public interface CountryPickerListener {
    /**
     * @param name     country name in the device language, e.g. "Russia"
     * @param code     ISO 3166 alpha-2 code in upper case, e.g. "RU"
     * @param dialCode international dial code with a plus, e.g. "+7"
     */
    void onSelectCountry(String name, String code, String dialCode);
}
