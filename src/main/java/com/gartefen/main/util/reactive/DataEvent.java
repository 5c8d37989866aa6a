/*
 * Carries a route string and the value under it; Data posts one on the bus for each change.
 */
package com.gartefen.main.util.reactive;

public class DataEvent<T> {

    private final String mRoute;
    private final T mData;

    public DataEvent(String route, T data) {
        this.mRoute = route;
        this.mData = data;
    }

    public String getRoute() {
        return mRoute;
    }

    public T getData() {
        return mData;
    }
}
