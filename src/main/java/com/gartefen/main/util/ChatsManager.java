package com.gartefen.main.util;

import android.database.Cursor;

import com.gartefen.main.App;
import com.gartefen.main.model.Chat;
import com.gartefen.main.model.Message;
import com.gartefen.main.util.helper.MessagingDataBaseHelper;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import xyz.truenight.utils.log.Log;

/**
 * Chat and message store over the "chats" and "messages" tables of MessagingDataBaseHelper.
 * A chat is found by its user and subject (the order id, or the interlocutor id when there is no
 * order). Inbox and outbox bounds are the creation times of the oldest ("up") and newest ("down")
 * stored message of each folder, 0 when none is stored.
 */
public class ChatsManager {

    private static final String TAG = ChatsManager.class.getSimpleName();

    /**
     * getCursor type flag: chats without an order.
     */
    public static final int TYPE_COMMON = 0x1;
    /**
     * getCursor type flag: chats about an order.
     */
    public static final int TYPE_ORDER = 0x2;
    /**
     * getCursor type flag: only chats with unread messages.
     */
    public static final int TYPE_UNREAD = 16;

    /**
     * Column of the messages table that holds the chat id (ORMLite's name for Message.mChat).
     */
    private static final String MESSAGE_CHAT_ID = "mChat_id";
    private static final String MESSAGE_STATUS = "status";
    private static final String MESSAGE_CREATED = "created";
    private static final String CHAT_ID = "_id";

    /**
     * Serializes read-modify-write cycles of safeUpdate; reentrant, so nested calls run in place.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();

    private ChatsManager() {
    }

    private static Dao<Chat, Integer> chats() throws SQLException {
        return MessagingDataBaseHelper.getInstance().getDao(Chat.class);
    }

    private static Dao<Message, Integer> messages() throws SQLException {
        return MessagingDataBaseHelper.getInstance().getDao(Message.class);
    }

    // -----------------------------------------------------------------------------
    // Chats
    // -----------------------------------------------------------------------------

    /**
     * The chat of the user with the interlocutor about the order (null for a plain chat), or null.
     */
    public static Chat get(String user, String interlocutor, String order) {
        try {
            QueryBuilder<Chat, Integer> qb = chats().queryBuilder();
            Where<Chat, Integer> where = qb.where();
            where.eq(Chat.USER_ID, new SelectArg(user))
                    .and().eq(Chat.INTERLOCUTOR_ID, new SelectArg(interlocutor));
            if (order != null) {
                where.and().eq(Chat.ORDER_ID, new SelectArg(order));
            } else {
                where.and().isNull(Chat.ORDER_ID);
            }
            return qb.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "get chat", e);
            return null;
        }
    }

    private static Chat getBySubject(String user, String subject) {
        try {
            QueryBuilder<Chat, Integer> qb = chats().queryBuilder();
            qb.where().eq(Chat.USER_ID, new SelectArg(user))
                    .and().eq(Chat.SUBJECT_ID, new SelectArg(subject));
            return qb.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "get chat by subject", e);
            return null;
        }
    }

    /**
     * Inserts the chat, or writes it over its row when it has an id. A stored chat keeps its row's
     * lock and pending list, which only safeUpdate writes, so saving a stale copy cannot undo a
     * lock or unlock made through another copy.
     */
    public static void update(Chat chat) {
        LOCK.lock();
        try {
            Chat stored = chat.getId() != null ? chats().queryForId(chat.getId()) : null;
            if (stored != null) {
                TableInfo<Chat, Integer> table = ((BaseDaoImpl<Chat, Integer>) chats()).getTableInfo();
                for (String column : new String[]{Chat.LOCK, Chat.PENDING_LIST}) {
                    FieldType field = table.getFieldTypeByColumnName(column);
                    field.assignField(chat, field.extractJavaFieldValue(stored), false, null);
                }
            }
            write(chat);
        } catch (SQLException e) {
            Log.e(TAG, "update chat", e);
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Writes the whole chat; the caller holds LOCK.
     */
    private static void write(Chat chat) {
        try {
            chats().createOrUpdate(chat);
        } catch (SQLException e) {
            Log.e(TAG, "update chat", e);
        }
    }

    /**
     * Reloads the chat from its row.
     *
     * @return false when the chat has no row
     */
    public static boolean refresh(Chat chat) {
        if (chat == null || chat.getId() == null) {
            return false;
        }
        try {
            return chats().refresh(chat) > 0;
        } catch (SQLException e) {
            Log.e(TAG, "refresh chat", e);
            return false;
        }
    }

    /**
     * Reloads the chat, applies the change and writes the chat back, all under one lock, so
     * changes made through other instances of the same chat are kept. A call made inside another
     * safeUpdate on this thread only applies the change; the outer call writes it.
     */
    public static void safeUpdate(Chat chat, Runnable change) {
        LOCK.lock();
        try {
            if (LOCK.getHoldCount() > 1) {
                change.run();
                return;
            }
            refresh(chat);
            change.run();
            write(chat);
        } finally {
            LOCK.unlock();
        }
    }

    // -----------------------------------------------------------------------------
    // Messages
    // -----------------------------------------------------------------------------

    /**
     * Inserts the message, or writes it over its row when it has an id.
     */
    public static void update(Message message) {
        LOCK.lock();
        try {
            messages().createOrUpdate(message);
        } catch (SQLException e) {
            Log.e(TAG, "update message", e);
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Reloads the message from its row.
     *
     * @return false when the message has no row
     */
    public static boolean refresh(Message message) {
        if (message == null || message.getId() == null) {
            return false;
        }
        try {
            return messages().refresh(message) > 0;
        } catch (SQLException e) {
            Log.e(TAG, "refresh message", e);
            return false;
        }
    }

    /**
     * As safeUpdate for a chat. A message that is neither stored nor linked to a chat is only
     * changed in memory.
     */
    public static void safeUpdate(Message message, Runnable change) {
        LOCK.lock();
        try {
            if (LOCK.getHoldCount() > 1) {
                change.run();
                return;
            }
            refresh(message);
            change.run();
            if (message.getId() != null || message.isFromChat()) {
                update(message);
            }
        } finally {
            LOCK.unlock();
        }
    }

    public static void remove(Message message) {
        if (message == null || message.getId() == null) {
            return;
        }
        LOCK.lock();
        try {
            messages().delete(message);
        } catch (SQLException e) {
            Log.e(TAG, "remove message", e);
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Marks the chat's pending messages older than maxAge (ms) as not sent when markNotSent is
     * true.
     *
     * @return how many pending messages are that old
     */
    public static int getOldPendingMessages(Integer chatId, long maxAge, boolean markNotSent) {
        if (chatId == null) {
            return 0;
        }
        try {
            QueryBuilder<Message, Integer> qb = messages().queryBuilder();
            qb.where().eq(MESSAGE_CHAT_ID, chatId)
                    .and().eq(MESSAGE_STATUS, Message.STATUS_PENDING)
                    .and().lt(MESSAGE_CREATED, App.currentTimeMillis() - maxAge);
            List<Message> old = qb.query();
            if (markNotSent) {
                for (Message message : old) {
                    message.setStatus(Message.STATUS_NOT_SENT);
                    update(message);
                }
            }
            return old.size();
        } catch (SQLException e) {
            Log.e(TAG, "old pending messages", e);
            return 0;
        }
    }

    // -----------------------------------------------------------------------------
    // Unread
    // -----------------------------------------------------------------------------

    /**
     * Unread (status new) messages of the chat, oldest first; empty when there is no such chat.
     */
    public static List<Message> getUnreadMessages(String user, String interlocutor, String order) {
        Chat chat = get(user, interlocutor, order);
        if (chat == null || chat.getId() == null) {
            return new ArrayList<>();
        }
        try {
            QueryBuilder<Message, Integer> qb = messages().queryBuilder();
            qb.where().eq(MESSAGE_CHAT_ID, chat.getId())
                    .and().eq(MESSAGE_STATUS, Message.STATUS_NEW);
            qb.orderBy(MESSAGE_CREATED, true);
            return qb.query();
        } catch (SQLException e) {
            Log.e(TAG, "unread messages", e);
            return new ArrayList<>();
        }
    }

    /**
     * Messages of the chat still marked new although created no later than lastRead.
     */
    public static List<Message> getUnreadMessages(Integer chatId, long lastRead) {
        if (chatId == null) {
            return new ArrayList<>();
        }
        try {
            QueryBuilder<Message, Integer> qb = messages().queryBuilder();
            qb.where().eq(MESSAGE_CHAT_ID, chatId)
                    .and().eq(MESSAGE_STATUS, Message.STATUS_NEW)
                    .and().le(MESSAGE_CREATED, lastRead);
            return qb.query();
        } catch (SQLException e) {
            Log.e(TAG, "read messages", e);
            return new ArrayList<>();
        }
    }

    /**
     * Unread messages of the chat with this id.
     */
    public static long getUnreadCount(Integer chatId) {
        if (chatId == null) {
            return 0;
        }
        try {
            QueryBuilder<Message, Integer> qb = messages().queryBuilder();
            qb.where().eq(MESSAGE_CHAT_ID, chatId)
                    .and().eq(MESSAGE_STATUS, Message.STATUS_NEW);
            return qb.countOf();
        } catch (SQLException e) {
            Log.e(TAG, "unread count", e);
            return 0;
        }
    }

    /**
     * Unread messages of the chats about this subject (an order id or an interlocutor id).
     */
    public static long getUnreadCount(String subject) {
        if (subject == null) {
            return 0;
        }
        try {
            QueryBuilder<Chat, Integer> chatQb = chats().queryBuilder();
            chatQb.selectColumns(CHAT_ID).where().eq(Chat.SUBJECT_ID, new SelectArg(subject));
            return countUnread(chatQb);
        } catch (SQLException e) {
            Log.e(TAG, "unread count", e);
            return 0;
        }
    }

    /**
     * Unread counts of the user's chats that have unread messages, by subject.
     */
    public static HashMap<String, Integer> getUnreadCounters(String user) {
        HashMap<String, Integer> counters = new HashMap<>();
        try {
            QueryBuilder<Chat, Integer> qb = chats().queryBuilder();
            qb.where().eq(Chat.USER_ID, new SelectArg(user));
            for (Chat chat : qb.query()) {
                long count = getUnreadCount(chat.getId());
                if (count > 0 && chat.getSubject() != null) {
                    Integer was = counters.get(chat.getSubject());
                    counters.put(chat.getSubject(), (int) count + (was != null ? was : 0));
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "unread counters", e);
        }
        return counters;
    }

    /**
     * Chats without an order that have unread messages.
     */
    public static long getUnreadCommonChatCount() {
        try {
            QueryBuilder<Message, Integer> unread = messages().queryBuilder();
            unread.selectColumns(MESSAGE_CHAT_ID).where().eq(MESSAGE_STATUS, Message.STATUS_NEW);
            QueryBuilder<Chat, Integer> qb = chats().queryBuilder();
            qb.where().isNull(Chat.ORDER_ID).and().in(CHAT_ID, unread);
            return qb.countOf();
        } catch (SQLException e) {
            Log.e(TAG, "unread chat count", e);
            return 0;
        }
    }

    /**
     * Unread messages in chats without an order.
     */
    public static long getUnreadCommonMessagesCount() {
        try {
            QueryBuilder<Chat, Integer> chatQb = chats().queryBuilder();
            chatQb.selectColumns(CHAT_ID).where().isNull(Chat.ORDER_ID);
            return countUnread(chatQb);
        } catch (SQLException e) {
            Log.e(TAG, "unread common count", e);
            return 0;
        }
    }

    /**
     * Unread messages in chats about orders.
     */
    public static long getUnreadOrderMessagesCount() {
        try {
            QueryBuilder<Chat, Integer> chatQb = chats().queryBuilder();
            chatQb.selectColumns(CHAT_ID).where().isNotNull(Chat.ORDER_ID);
            return countUnread(chatQb);
        } catch (SQLException e) {
            Log.e(TAG, "unread order count", e);
            return 0;
        }
    }

    private static long countUnread(QueryBuilder<Chat, Integer> chatIds) throws SQLException {
        QueryBuilder<Message, Integer> qb = messages().queryBuilder();
        qb.where().in(MESSAGE_CHAT_ID, chatIds)
                .and().eq(MESSAGE_STATUS, Message.STATUS_NEW);
        return qb.countOf();
    }

    // -----------------------------------------------------------------------------
    // Chat list
    // -----------------------------------------------------------------------------

    /**
     * Rows of the user's chats, newest message first, for the chat list. The type combines
     * TYPE_COMMON and TYPE_ORDER (neither means both) with TYPE_UNREAD. The cursor stays open until
     * the adapter closes it; null on a database error.
     */
    public static Cursor getCursor(int type, String user) {
        try {
            QueryBuilder<Chat, Integer> qb = chats().queryBuilder();
            Where<Chat, Integer> where = qb.where();
            where.eq(Chat.USER_ID, new SelectArg(user));
            boolean common = (type & TYPE_COMMON) != 0;
            boolean order = (type & TYPE_ORDER) != 0;
            if (common && !order) {
                where.and().isNull(Chat.ORDER_ID);
            } else if (order && !common) {
                where.and().isNotNull(Chat.ORDER_ID);
            }
            if ((type & TYPE_UNREAD) != 0) {
                QueryBuilder<Message, Integer> unread = messages().queryBuilder();
                unread.selectColumns(MESSAGE_CHAT_ID).where().eq(MESSAGE_STATUS, Message.STATUS_NEW);
                where.and().in(CHAT_ID, unread);
            }
            qb.orderBy(Chat.LAST_TIMESTAMP, false);
            AndroidDatabaseResults results = (AndroidDatabaseResults) chats().iterator(qb.prepare()).getRawResults();
            return results.getRawCursor();
        } catch (SQLException e) {
            Log.e(TAG, "chat cursor", e);
            return null;
        }
    }

    // -----------------------------------------------------------------------------
    // Paging bounds
    // -----------------------------------------------------------------------------

    /**
     * Creation time of the newest stored inbox message of the chat, or 0.
     */
    public static long getInboxDown(String user, String subject) {
        Chat chat = getBySubject(user, subject);
        return chat != null && chat.getFirstInboxMessage() != null ? chat.getLastInboxMessage() : 0L;
    }

    /**
     * Creation time of the oldest stored inbox message of the chat, or 0.
     */
    public static long getInboxUp(String user, String subject) {
        Chat chat = getBySubject(user, subject);
        return chat != null && chat.getFirstInboxMessage() != null ? chat.getFirstInboxMessage() : 0L;
    }

    /**
     * Creation time of the newest stored outbox message of the chat, or 0.
     */
    public static long getOutboxDown(String user, String subject) {
        Chat chat = getBySubject(user, subject);
        return chat != null && chat.getLastOutboxMessage() != null ? chat.getLastOutboxMessage() : 0L;
    }

    /**
     * Creation time of the oldest stored outbox message of the chat, or 0.
     */
    public static long getOutboxUp(String user, String subject) {
        Chat chat = getBySubject(user, subject);
        return chat != null && chat.getFirstOutboxMessage() != null ? chat.getFirstOutboxMessage() : 0L;
    }
}
