/*
 * Wraps a list of messages from "messages"; the empty constructor leaves the list null, and the
 * other sets it from code.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.Message;

import java.util.List;

public class MessagesResponse extends Response {

    @SerializedName("messages")
    private List<Message> mMessages;

    public List<Message> getMessages() {
        return mMessages;
    }

    public MessagesResponse() {
    }

    public MessagesResponse(List<Message> messages) {
        mMessages = messages;
    }
}
