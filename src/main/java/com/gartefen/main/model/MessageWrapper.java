/*
 * Pairs a message with a count; the count-only constructor leaves the message null, so getMessage
 * can return null.
 */
package com.gartefen.main.model;

public class MessageWrapper {
    private Message mMessage;
    private int mCount;

    public Message getMessage() {
        return mMessage;
    }

    public int getCount() {
        return mCount;
    }

    public MessageWrapper(int count) {
        this.mMessage = null;
        this.mCount = count;
    }

    public MessageWrapper(Message message, int count) {
        this.mMessage = message;
        this.mCount = count;
    }
}
