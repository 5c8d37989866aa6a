/*
 * The two gender values, read from the "sex" field of Interest.
 */
package com.gartefen.main.model;

public enum Gender {
    MALE,
    FEMALE
}
