package com.gartefen.main.eventbus.listener;

/**
 * The interface On event listener is used to subscribe events, posted in the same thread
 */
public interface OnEventListener<T> {
    /**
     * On event method is called when event posted in the same thread
     *
     * @param arg Posted event
     */
    void onEvent(T arg);
}
