/*
 * Immutable event keyed by user, interlocutor and order, carrying an int unread count that is
 * stored as given with no range check. It overrides neither equals nor hashCode, so instances
 * compare by identity.
 */
package com.gartefen.main.eventbus.event;

/**
 * Class is used to deliver the unread message count of a conversation
 */
public class UnreadCountEvent {

    private final String mUser;
    private final String mInterlocutor;
    private final String mOrder;
    private final int mUnreadCount;

    public String getUser() {
        return mUser;
    }

    public String getInterlocutor() {
        return mInterlocutor;
    }

    public String getOrder() {
        return mOrder;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public UnreadCountEvent(String user, String interlocutor, String order, int unread) {
        mUser = user;
        mInterlocutor = interlocutor;
        mOrder = order;
        mUnreadCount = unread;
    }
}
