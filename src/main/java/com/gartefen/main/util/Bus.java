package com.gartefen.main.util;

import de.greenrobot.event.EventBus;

/**
 * The app's two event buses. eventing() carries data and message traffic (Data watchers, chat
 * loading, notifications); instance() carries UI events between screens.
 */
public class Bus {

    private static final EventBus EVENTING = new EventBus();

    private static final EventBus INSTANCE = EventBus.getDefault();

    public static EventBus eventing() {
        return EVENTING;
    }

    public static EventBus instance() {
        return INSTANCE;
    }
}
