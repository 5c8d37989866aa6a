/*
 * Immutable event holding a user, an interlocutor, an order string and a new flag, all set once in
 * the constructor. It overrides neither equals nor hashCode, so two instances compare by identity.
 */
package com.gartefen.main.eventbus.event;

public class MessageCountEvent {

    private final String mUser;
    private final String mInterlocutor;
    private final String mOrder;
    private final boolean mNew;

    public boolean isNew() {
        return mNew;
    }

    public String getUser() {
        return mUser;
    }

    public String getInterlocutor() {
        return mInterlocutor;
    }

    public String getOrder() {
        return mOrder;
    }

    public MessageCountEvent(String user, String interlocutor, String order, boolean aNew) {
        mUser = user;
        mInterlocutor = interlocutor;
        mOrder = order;
        mNew = aNew;
    }
}
