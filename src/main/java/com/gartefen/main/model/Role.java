/*
 * Enumerates the four roles a user can hold, from ANONYMOUS to MODERATOR.
 */
package com.gartefen.main.model;

public enum Role {
    ANONYMOUS, CUSTOMER, SELLER, MODERATOR
}
