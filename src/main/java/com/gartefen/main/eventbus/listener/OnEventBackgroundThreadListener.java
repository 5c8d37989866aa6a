package com.gartefen.main.eventbus.listener;

/**
 * The interface On event background thread listener is used to subscribe
 * events, posted in a non main thread
 */
public interface OnEventBackgroundThreadListener<T> {
    /**
     * On event background thread method is called when event posted in a non main thread
     *
     * @param arg Posted event
     */
    void onEventBackgroundThread(T arg);
}
