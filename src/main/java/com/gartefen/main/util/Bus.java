package com.gartefen.main.util;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus. Both names give the same bus: message and chat events are posted through
 * eventing() and heard by screens registered through instance(), and the other way round.
 */
public class Bus {

    private static final EventBus BUS = EventBus.getDefault();

    public static EventBus eventing() {
        return BUS;
    }

    public static EventBus instance() {
        return BUS;
    }
}
