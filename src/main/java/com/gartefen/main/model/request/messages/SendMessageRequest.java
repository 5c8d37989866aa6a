/*
 * Builds a request that sends a message, choosing the plain send path when the sender is the
 * signed-in user and otherwise the shop-send path, which carries both sender and receiver. Each of
 * text, image, order and ad ids is added only when it is not null.
 */
package com.gartefen.main.model.request.messages;

import android.text.TextUtils;

import com.gartefen.main.model.Message;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.DateResponse;
import com.gartefen.main.storage.Credentials;

public class SendMessageRequest extends Request {

    public SendMessageRequest(Message message) {
        super(DateResponse.class);

        if (TextUtils.equals(message.getSender(), Credentials.getUserId())) {
            setUrl("/beta/msg/send/" + message.getReceiver());
        } else {
            setUrl("/beta/msg/shop-send/" + message.getSender() + "/" + message.getReceiver());
        }

        if (message.getText() != null) {
            getProperties().addProperty("text", message.getText());
        }

        if (message.getImageId() != null) {
            getProperties().addProperty("img", message.getImageId());
        }

        // The order id goes out under the key delivery.
        if (message.getOrderId() != null) {
            getProperties().addProperty("delivery", message.getOrderId());
        }

        if (message.getAdvId() != null) {
            getProperties().addProperty("adv", message.getAdvId());
        }
    }
}
