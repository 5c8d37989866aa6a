/*
 * Immutable event identified by user, interlocutor and order, which also carries a title and
 * unread and reverse flags. Both equals and hashCode use only those three keys, so one event can
 * stand in for an equal one in sets and maps.
 */
package com.gartefen.main.eventbus.event;

import android.text.TextUtils;

public class MessageEvent {

    private final String mUser;
    private final String mInterlocutor;
    private final String mOrder;
    private final boolean mUnread;
    private final boolean mReverse;
    private final String mTitle;

    public boolean isReverse() {
        return mReverse;
    }

    public String getUser() {
        return mUser;
    }

    public String getInterlocutor() {
        return mInterlocutor;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getOrder() {
        return mOrder;
    }

    /**
     * Order wins when present: order "12" with interlocutor "u7" gives "12", and a null order
     * gives "u7".
     */
    public String getSubject() {
        return mOrder != null ? mOrder : mInterlocutor;
    }

    public MessageEvent(String user, String interlocutor, String order, String title, boolean unread, boolean reverse) {
        mUser = user;
        mInterlocutor = interlocutor;
        mOrder = order;
        mUnread = unread;
        mReverse = reverse;
        mTitle = title;
    }

    @Override
    public int hashCode() {
        // Null fields concatenate as the text "null", so equal events still get equal hashes;
        // unequal ones such as "ab"+"c" and "a"+"bc" may collide, which hashing allows.
        String hash = mUser + mInterlocutor + mOrder;
        return hash.hashCode();
    }

    public boolean isUnread() {
        return mUnread;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only user, interlocutor and order, so events that differ just in title,
        // unread or reverse are equal.
        if (o == null || !(o instanceof MessageEvent)) {
            return false;
        }
        MessageEvent other = (MessageEvent) o;
        return TextUtils.equals(mUser, other.mUser) && TextUtils.equals(mInterlocutor, other.mInterlocutor)
                && TextUtils.equals(mOrder, other.mOrder);
    }
}
