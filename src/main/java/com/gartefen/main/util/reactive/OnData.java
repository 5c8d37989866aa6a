/*
 * Callback that receives a single value of type T.
 */
package com.gartefen.main.util.reactive;

public interface OnData<T> {
    void get(T data);
}
