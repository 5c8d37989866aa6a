/*
 * Empty base type that several response models extend. It has no fields and no behaviour of its
 * own.
 */
package com.gartefen.main.model.response;

@SuppressWarnings("unused")
public class Response {
}
