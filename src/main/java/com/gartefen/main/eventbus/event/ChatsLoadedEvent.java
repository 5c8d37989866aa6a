/*
 * Immutable event holding a user string and a last flag, both set in the constructor and read
 * through getters.
 */
package com.gartefen.main.eventbus.event;

public class ChatsLoadedEvent {

    private final String mUser;
    private final boolean mLast;

    public String getUser() {
        return mUser;
    }

    public boolean isLast() {
        return mLast;
    }

    public ChatsLoadedEvent(String user, boolean last) {
        mUser = user;
        mLast = last;
    }
}
