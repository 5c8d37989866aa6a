/*
 * Contract for anything whose contents can be reloaded on request.
 */
package com.gartefen.main.model;

public interface Refreshable {
    public void refresh();
}
