/*
 * Provides one shared database helper, built from the application context, that declares the
 * Message and Chat model classes to the base DataBaseHelper. Resetting it also clears TimeStorage.
 */
package com.gartefen.main.util.helper;

import android.content.Context;

import com.gartefen.main.App;
import com.gartefen.main.model.Chat;
import com.gartefen.main.model.Message;
import com.gartefen.main.storage.TimeStorage;

public class MessagingDataBaseHelper extends DataBaseHelper {

    public static final String DATABASE_NAME = "tobox.db";

    private static MessagingDataBaseHelper INSTANCE;

    /**
     * Lazily created with a double-checked lock, so concurrent first calls share a single
     * instance.
     */
    public static MessagingDataBaseHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (MessagingDataBaseHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MessagingDataBaseHelper(App.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Handed to the base constructor along with the file name.
     */
    private static final int DATABASE_VERSION = 8;

    public MessagingDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    protected Class[] getTablesClasses() {
        return new Class[]{
                Message.class,
                Chat.class,
        };
    }

    @Override
    public void resetDb() {
        super.resetDb();
        // Cleared after the base reset so that TimeStorage does not outlive the data that was
        // wiped.
        TimeStorage.clear();
    }
}
