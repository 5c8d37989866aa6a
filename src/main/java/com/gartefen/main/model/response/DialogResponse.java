/*
 * Describes one conversation: the companion's id, a subject, an order id read from the "delivery"
 * key, and three long values for the last message, the last read message and the update.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;

public class DialogResponse {

    @SerializedName("companion")
    private String mCompanionId;

    @SerializedName("last_message")
    private long mLastMessage;

    @SerializedName("last_message_read")
    private long mLastMessageRead;

    @SerializedName("subject")
    private String mSubject;

    /**
     * The JSON key is "delivery", even though the field and getter call it an order id.
     */
    @SerializedName("delivery")
    private String mOrderId;

    @SerializedName("updated")
    private long mUpdated;

    public String getSubject() {
        return mSubject;
    }

	public String getCompanionId() {
		return mCompanionId;
	}

    public String getOrderId() {
        return mOrderId;
    }

    public long getLastMessage() {
        return mLastMessage;
    }

    public long getLastMessageRead() {
        return mLastMessageRead;
    }

    public long getUpdated() {
        return mUpdated;
    }
}
