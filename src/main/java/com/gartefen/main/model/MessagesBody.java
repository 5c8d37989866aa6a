/*
 * Builds request bodies for paging messages from the inbox or outbox, sending role as subject
 * along with a page limit. Each factory sets shop only when subject is not the logged-in user ID.
 * The from cursor comes from ChatsManager, keyed by subject and role. Down bodies send reverse
 * false with the stored cursor; up bodies send reverse true, and a cursor only when it is
 * positive.
 */
package com.gartefen.main.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.ChatsManager;

public class MessagesBody {
    @SerializedName("shop")
    private String mShop;

    @SerializedName("subject")
    private String mSubject;

    @SerializedName("folder")
    private String mFolder;

    @SerializedName("from")
    private Long mFrom;

    @SerializedName("reverse")
    private Boolean mReverse;

    /**
     * The page size is 20 unless limit() changes it.
     */
    @SerializedName("limit")
    private int mLimit = 20;

    private MessagesBody() {
    }

    public static MessagesBody buildInboxDown(String subject, String role) {
        MessagesBody returns = new MessagesBody();
        if (!TextUtils.equals(subject, Credentials.getUserId())) {
            returns.mShop = subject;
        }
        returns.mFolder = "inbox";
        // The down cursor is sent exactly as ChatsManager returns it.
        returns.mFrom = ChatsManager.getInboxDown(subject, role);
        returns.mReverse = false;
        returns.mSubject = role;
        return returns;
    }

    public static MessagesBody buildInboxUp(String subject, String role) {
        MessagesBody returns = new MessagesBody();
        if (!TextUtils.equals(subject, Credentials.getUserId())) {
            returns.mShop = subject;
        }
        returns.mFolder = "inbox";
        long mUpseed = ChatsManager.getInboxUp(subject, role);
        // A cursor of 0 or less leaves from null, so the request carries no starting point.
        if (mUpseed > 0) {
            returns.mFrom = mUpseed;
        }
        returns.mReverse = true;
        returns.mSubject = role;
        return returns;
    }

    public static MessagesBody buildOutboxDown(String subject, String role) {
        MessagesBody returns = new MessagesBody();
        if (!TextUtils.equals(subject, Credentials.getUserId())) {
            returns.mShop = subject;
        }
        returns.mFolder = "outbox";
        // Same as the inbox down body, but for the outbox folder.
        returns.mFrom = ChatsManager.getOutboxDown(subject, role);
        returns.mReverse = false;
        returns.mSubject = role;
        return returns;
    }

    public static MessagesBody buildOutboxUp(String subject, String role) {
        MessagesBody returns = new MessagesBody();
        if (!TextUtils.equals(subject, Credentials.getUserId())) {
            returns.mShop = subject;
        }
        returns.mFolder = "outbox";
        long mUpseed = ChatsManager.getOutboxUp(subject, role);
        // As in the inbox up body, a non-positive cursor leaves from null.
        if (mUpseed > 0) {
            returns.mFrom = mUpseed;
        }
        returns.mReverse = true;
        returns.mSubject = role;
        return returns;
    }

    /**
     * @param limit max count of messages you get
     */
    public MessagesBody limit(int limit) {
        // Returns this so it can chain on a factory result, as in buildInboxUp(s, r).limit(50).
        this.mLimit = limit;
        return this;
    }
}
