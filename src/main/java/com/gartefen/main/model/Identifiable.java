package com.gartefen.main.model;

/**
 * something which has id
 */
public interface Identifiable {
    /**
     * Implementers return their identifier as a string.
     */
    String getId();
}
