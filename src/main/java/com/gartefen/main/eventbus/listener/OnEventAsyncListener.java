package com.gartefen.main.eventbus.listener;

/**
 * The interface On event async listener is used to subscribe events, posted in a async mode
 */
public interface OnEventAsyncListener<T> {
    /**
     * On event async method is called when event posted in a async mode
     *
     * @param arg Posted event
     */
    void onEventAsync(T arg);
}
