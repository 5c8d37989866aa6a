/*
 * Builds request bodies for fetching persistent chat messages from the inbox or outbox in either
 * direction. Each factory starts from the private constructor and sets shop only when subject
 * differs from the logged-in user ID. It then takes the from cursor for that subject and companion
 * from ChatsManager. Down bodies send reverse false with the stored cursor, and up bodies send
 * reverse true.
 */
package com.gartefen.main.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.ChatsManager;

/**
 * request of persistent chat
 */
public class GetMessagesBody {
    @SerializedName("shop")
    private String mShop;

    @SerializedName("companion")
    private String mCompanion;

    @SerializedName("folder")
    private String mFolder;

    @SerializedName("from")
    private Long mFrom;

    @SerializedName("reverse")
    private Boolean mReverse;

    private GetMessagesBody() {
    }

    public static GetMessagesBody buildInboxDownBody(String subject, String companion) {
        GetMessagesBody returns = new GetMessagesBody();
        // When subject equals the current user ID, shop stays null and is not filled.
        if (!TextUtils.equals(subject, Credentials.getUserId())) {
            returns.mShop = subject;
        }
        returns.mFolder = "inbox";
        // The down cursor is sent exactly as ChatsManager returns it.
        returns.mFrom = ChatsManager.getInboxDown(subject, companion);
        returns.mReverse = false;
        returns.mCompanion = companion;
        return returns;
    }

    public static GetMessagesBody buildInboxUpBody(String subject, String companion) {
        GetMessagesBody returns = new GetMessagesBody();
        if (!TextUtils.equals(subject, Credentials.getUserId())) {
            returns.mShop = subject;
        }
        returns.mFolder = "inbox";
        long mUpseed = ChatsManager.getInboxUp(subject, companion);
        // The up cursor is sent only when positive; a stored value of 0 leaves from null.
        if (mUpseed > 0) {
            returns.mFrom = mUpseed;
        }
        returns.mReverse = true;
        returns.mCompanion = companion;
        return returns;
    }

    public static GetMessagesBody buildOutboxDownBody(String subject, String companion) {
        GetMessagesBody returns = new GetMessagesBody();
        if (!TextUtils.equals(subject, Credentials.getUserId())) {
            returns.mShop = subject;
        }
        returns.mFolder = "outbox";
        // Same as the inbox down body, but for the outbox folder.
        returns.mFrom = ChatsManager.getOutboxDown(subject, companion);
        returns.mReverse = false;
        returns.mCompanion = companion;
        return returns;
    }

    public static GetMessagesBody buildOutboxUpBody(String subject, String companion) {
        GetMessagesBody returns = new GetMessagesBody();
        if (!TextUtils.equals(subject, Credentials.getUserId())) {
            returns.mShop = subject;
        }
        returns.mFolder = "outbox";
        long mUpseed = ChatsManager.getOutboxUp(subject, companion);
        // As in the inbox up body, a non-positive cursor leaves from null.
        if (mUpseed > 0) {
            returns.mFrom = mUpseed;
        }
        returns.mReverse = true;
        returns.mCompanion = companion;
        return returns;
    }
}
