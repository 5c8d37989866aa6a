/*
 * Records, per chat, the earliest and latest update times seen, in a Storage-backed store under
 * keys made by appending the chat id to a prefix, such as "first_chat" plus "42". The setters only
 * ever move the first time earlier and the last time later.
 */
package com.gartefen.main.storage;

import com.gartefen.main.util.library.Storage;

public class TimeStorage extends Storage {

    private static final TimeStorage INSTANCE = new TimeStorage();

    private static final String FIRST_CHAT = "first_chat";
    private static final String LAST_CHAT = "last_chat";

    public static Long getChatsFirstUpdated(String chatId) {
        long updated = INSTANCE.getLong(FIRST_CHAT + chatId, -1);
        // -1 marks a missing value and becomes null, so callers can tell no record from a real
        // time.
        return updated != -1 ? updated : null;
    }

    public static Long getChatsLastUpdated(String chatId) {
        return INSTANCE.getLong(LAST_CHAT + chatId);
    }

    public static void setChatsFirstUpdated(String chatId, long chatDate) {
        Long prevDate = getChatsFirstUpdated(chatId);
        // Keeps the earliest time: with 100 stored, 80 is saved and 120 is ignored.
        if (prevDate == null || prevDate > chatDate) {
            INSTANCE.saveLong(FIRST_CHAT + chatId, chatDate);
        }
    }

    public static void setChatsLastUpdated(String chatId, long chatDate) {
        long prevDate = getChatsLastUpdated(chatId);
        // Keeps the latest time: with 100 stored, 120 is saved and 80 is ignored.
        if (prevDate < chatDate) {
            INSTANCE.saveLong(LAST_CHAT + chatId, chatDate);
        }
    }

    public static boolean isUpdated(String chatId) {
        // A last-updated value of 0 is taken as never updated.
        return getChatsLastUpdated(chatId) != 0;
    }

    public static void clear() {
        INSTANCE.clearAll();
    }
}
