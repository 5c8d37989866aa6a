/*
 * Immutable event carrying a user, a subject, folder and direction numbers and an optional
 * LoadHelper.Mode error, all set once in the constructor and read through getters.
 */
package com.gartefen.main.eventbus.event;

import com.gartefen.main.util.helper.LoadHelper;

public class ChatEvent {

    private final String mUser;
    private final String mSubject;
    private final LoadHelper.Mode mError;
    private final int mFolder;
    private final int mDirection;

    public String getUser() {
        return mUser;
    }

    public String getSubject() {
        return mSubject;
    }

    public LoadHelper.Mode getError() {
        return mError;
    }

    public int getFolder() {
        return mFolder;
    }

    public int getDirection() {
        return mDirection;
    }

    /**
     * The second argument, though named interlocutor here, is stored as the subject; this form
     * passes a null error, so getError returns null.
     */
    public ChatEvent(String user, String interlocutor, int folder, int direction) {
        this(user, interlocutor, folder, direction, null);
    }

    public ChatEvent(String user, String subject, int folder, int direction, LoadHelper.Mode error) {
        mUser = user;
        mSubject = subject;
        mError = error;
        mFolder = folder;
        mDirection = direction;
    }
}
