/*
 * Builds a request to /beta/msg/get/ whose properties are set from the given MessagesBody and
 * whose result is a list of Message.
 */
package com.gartefen.main.model.request.messages;

import com.gartefen.main.model.Message;
import com.gartefen.main.model.MessagesBody;
import com.gartefen.main.model.request.Request;

import java.util.List;

public class MessagesRequest extends Request<List<Message>> {

    public MessagesRequest(MessagesBody body) {
        super("/beta/msg/get/");
        setProperty(body);
    }
}
