/*
 * Single-method callback interface with no arguments or return value.
 */
package com.gartefen.main.util;

public interface OnNextListener {

    void onLoadNext();
}
