/*
 * Customer build of the application class: both the main screen and chat notifications open
 * NewMainActivity, and the chat intent carries the event's user, interlocutor and order.
 */
package com.gartefen.app;

import android.content.Context;
import android.content.Intent;

import com.gartefen.main.App;
import com.gartefen.main.activity.NewMainActivity;
import com.gartefen.main.eventbus.event.MessageEvent;

@SuppressWarnings("unused")
public class CustomerApp extends App {

    @Override
    public void startMainActivity() {
        startActivity(NewMainActivity.buildIntent(getInstance(), true));
    }

    //chat
    @Override
    public Intent getChatIntent(Context context, MessageEvent event) {
        return NewMainActivity.buildIntent(context, event.getUser(), event.getInterlocutor(), event.getOrder());
    }
}
