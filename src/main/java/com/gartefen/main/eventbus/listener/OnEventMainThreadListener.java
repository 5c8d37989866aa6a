package com.gartefen.main.eventbus.listener;

/**
 * The interface On event listener is used to subscribe events, posted in the main thread
 */
public interface OnEventMainThreadListener<T> {
    /**
     * On event main thread method is called when event posted in the main thread
     *
     * @param arg Posted event
     */
    void onEventMainThread(T arg);
}
