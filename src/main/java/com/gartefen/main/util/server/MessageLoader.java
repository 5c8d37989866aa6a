/*
 * Loads a user's chats and messages from the server, stores them through ChatsManager and posts
 * bus events as results arrive. BuilderC (from c()) loads the dialog list, or one dialog with a
 * single message, while BuilderM (from im()) loads unread counters or one dialog's message pages.
 * Work runs on one static two-thread Palazzo pool, with each per-dialog task keyed by
 * Utils.hash(user, subject) plus an integer code from merge/direct. Fetched inbox and outbox lists
 * are parked per subject in instance maps, and calculate then sorts, stores and announces them and
 * runs any follow-up page fetches queued meanwhile. Interlocutor names and avatars are fetched
 * separately by order, shop or profile and delivered on the main looper.
 */
package com.gartefen.main.util.server;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gartefen.main.eventbus.event.ChatEvent;
import com.gartefen.main.eventbus.event.ChatsLoadedEvent;
import com.gartefen.main.eventbus.event.MessageCountEvent;
import com.gartefen.main.model.Chat;
import com.gartefen.main.model.Message;
import com.gartefen.main.model.MessagesBody;
import com.gartefen.main.model.request.messages.DialogRequest;
import com.gartefen.main.model.request.messages.DialogsRequest;
import com.gartefen.main.model.request.messages.MessagesRequest;
import com.gartefen.main.model.request.messages.UnreadCountRequest;
import com.gartefen.main.model.request.profile.AlienProfileRequest;
import com.gartefen.main.model.request.profile.OrderRequest;
import com.gartefen.main.model.request.shop.ShopRequest;
import com.gartefen.main.model.response.DialogResponse;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.OrderResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.model.response.SmallProfileResponse;
import com.gartefen.main.model.response.UnreadCountResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.storage.TimeStorage;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.ChatsManager;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.NotificationHelper;
import com.gartefen.main.util.library.Json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import xyz.truenight.utils.Palazzo;
import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Log;

/**
 * Instances are created only by the two builders, one per load() call, so the message maps and
 * listener queues below never outlive a single load request.
 */
public class MessageLoader {

    private static final String TAG = MessageLoader.class.getSimpleName();

    /**
     * Selects which message streams loadInternalPrevious and loadInternalLast fetch: FOLDER_ALL
     * requests both inbox and outbox, and the others request one. BuilderC always uses FOLDER_ALL,
     * and 0 is also BuilderM's default.
     */
    public static final int FOLDER_ALL = 0;
    public static final int FOLDER_INBOX = 1;
    public static final int FOLDER_OUTBOX = 2;

    /**
     * DIRECTION_LAST is 0, so a builder whose direction is never set loads the newest data; isLast
     * compares against it.
     */
    public static final int DIRECTION_LAST = 0;
    public static final int DIRECTION_PREVIOUS = 1;

    /**
     * Message limit used when a dialog is refreshed only to show its latest message, as in the
     * dialog list and in startC.
     */
    private static final int JUST_ONE = 1;
    private static final int THREAD_POOL_SIZE = 2;
    /**
     * Static and shared by every loader, so tasks from separate load() calls compete for the same
     * two threads and shutdown() stops it for all of them.
     */
    private static final Palazzo PALAZZO = new Palazzo(THREAD_POOL_SIZE);

    private final boolean mPriority;
    private final String mUserId;
    /**
     * A null subject means "all dialogs": start then reads unread counters and startC loads the
     * whole dialog list.
     */
    private final String mSubject;
    private final int mFolder;
    private final int mDirection;
    private final boolean mOnlyNew;

    /**
     * Page size for list and message requests, and also the threshold: a response with at least
     * this many items triggers another request for the next page.
     */
    public static final int DEFAULT_LIMIT = 20;

    /**
     * Fetched lists keyed by String.valueOf(subjectId), so a null subject uses the key "null";
     * each fetch replaces the previous list for its subject rather than appending.
     */
    private Map<String, List<Message>> mNewInboxMessages = new ConcurrentHashMap<>();
    private Map<String, List<Message>> mNewOutboxMessages = new ConcurrentHashMap<>();

    /**
     * Follow-up runnables per subject, queued by the "down" fetches when a page is full and run
     * and removed by calculate after the current batch is stored.
     */
    private Map<String, List<Runnable>> mOnCompleteListeners = new ConcurrentHashMap<>();

    private MessageLoader(String userId, String subjectId, int direction, int folder, boolean priority, boolean onlyNew) {
        mUserId = userId;
        mSubject = subjectId;
        mDirection = direction;
        mFolder = folder;
        mPriority = priority;
        mOnlyNew = onlyNew;
    }

    public static BuilderC c() {
        return new BuilderC();
    }

    public static BuilderC c(String userId) {
        return new BuilderC(userId);
    }

    public static BuilderM im() {
        return new BuilderM();
    }

    public static BuilderM im(String userId) {
        return new BuilderM(userId);
    }

    /**
     * With onlyNew or no subject, loadPartial refreshes each dialog that has counters; otherwise
     * the one subject is reloaded with up to DEFAULT_LIMIT messages.
     */
    private void start() {
        if (mOnlyNew) {
            loadPartial();
        } else if (mSubject == null) {
            loadPartial();
        } else {
            loadChat(isLast(), mSubject, DEFAULT_LIMIT);
        }
    }

    /**
     * The chat variant refreshes either the whole dialog list or a single dialog with just its
     * latest message.
     */
    private void startC() {
        if (mSubject == null) {
            loadChats(isLast());
        } else {
            loadChat(isLast(), mSubject, JUST_ONE);
        }
    }

    private boolean isLast() {
        return mDirection == DIRECTION_LAST;
    }

    /**
     * Offsets a code so a task submitted directly for one dialog (loadChat) is told apart from the
     * list-driven task for the same dialog; for example folder 0 and direction 1 give merge 10 and
     * direct 100010.
     */
    private int direct(int spec) {
        return 100000 + spec;
    }

    /**
     * Packs folder and direction into one task code, direction in the tens place; for example
     * FOLDER_OUTBOX (2) with DIRECTION_PREVIOUS (1) gives 12. Overloaded by the list-merging merge
     * below.
     */
    private int merge(int spec1, int spec2) {
        return spec2 * 10 + spec1;
    }

    public static void shutdown() {
        PALAZZO.shutdown();
    }

    /**
     * When the newest chats are requested but TimeStorage says this user's list was never updated,
     * it falls back to a full load with last=false. Otherwise one request for up to DEFAULT_LIMIT
     * dialogs runs on the pool.
     */
    private void loadChats(final boolean last) {
        if (last && !TimeStorage.isUpdated(mUserId)) {
            loadChats(false);
        } else {
            PALAZZO.submit(mPriority, new Runnable() {
                @Override
                public void run() {
                    try {
                        Corretto.sendSync(new DialogsRequest(mUserId, last).limit(DEFAULT_LIMIT), new BaseCallback<List<DialogResponse>>() {
                            @Override
                            public void onSuccess(final List<DialogResponse> dialogs) {
                                if (dialogs != null) {
                                    // The counter counts completion callbacks across all dialogs
                                    // of this page, so ChatsLoadedEvent is posted once after the
                                    // size-th one. With an empty list the loop never runs and no
                                    // event is posted.
                                    final int size = dialogs.size();
                                    final AtomicInteger counter = new AtomicInteger();

                                    for (final DialogResponse dialog : dialogs) {

                                        // Drops any still-queued list-driven task for this dialog,
                                        // so only the task built from the newest response stays
                                        // queued.
                                        PALAZZO.remove(Utils.hash(mUserId, dialog.getSubject()),
                                                merge(mFolder, mDirection));

                                        // If a direct task from loadChat is already present for
                                        // the dialog, no list-driven task is added, because that
                                        // task also updates the dialog and loads its messages.
                                        if (!PALAZZO.isContains(Utils.hash(mUserId, dialog.getSubject()),
                                                direct(merge(mFolder, mDirection)))) {
                                            PALAZZO.submitSafe(Utils.hash(mUserId, dialog.getSubject()),
                                                    merge(mFolder, mDirection),
                                                    mPriority, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The dialog is updated first so that addMessage
                                                            // finds the chat and its last-read marker when the
                                                            // single message is stored.
                                                            updateDialog(dialog);
                                                            loadMessages(dialog.getSubject(), true, JUST_ONE);
                                                        }
                                                    });
                                        }

                                        // Registered even when the submit above was skipped, with
                                        // both task codes, so the timestamps and the counter still
                                        // advance for dialogs handled by a direct loadChat task.
                                        PALAZZO.listen(new Palazzo.OnCompletionListener(Utils.hash(mUserId,
                                                dialog.getSubject()), merge(mFolder, mDirection),
                                                direct(merge(mFolder, mDirection))) {
                                            @Override
                                            public void onComplete() {
                                                // A "last" load moves only the newest-update mark; a
                                                // full load sets both first and last marks to this
                                                // dialog's last message.
                                                if (last) {
                                                    TimeStorage.setChatsLastUpdated(mUserId, dialog.getLastMessage());
                                                } else {
                                                    TimeStorage.setChatsFirstUpdated(mUserId, dialog.getLastMessage());
                                                    TimeStorage.setChatsLastUpdated(mUserId, dialog.getLastMessage());
                                                }
                                                if (size <= counter.incrementAndGet()) {
                                                    Bus.eventing().post(new ChatsLoadedEvent(mUserId, last));
                                                }
                                            }
                                        });
                                    }
                                    // Paging for the newest chats: a full page means more may
                                    // remain, so the request is repeated, and the recursive call
                                    // re-checks TimeStorage before submitting.
                                    if (last && dialogs.size() >= DEFAULT_LIMIT) {
                                        loadChats(last);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(ErrorResponse response) {
                                Bus.eventing().post(new ChatEvent(mUserId, mSubject,
                                        mFolder, mDirection, LoadHelper.Mode.SERVER_ERROR));
                            }

                            @Override
                            public void onNetworkError() {
                                Bus.eventing().post(new ChatEvent(mUserId, mSubject,
                                        mFolder, mDirection, LoadHelper.Mode.NO_NETWORK));
                            }
                        });
                    } catch (ThreadDeath e) {
                        Log.d(TAG, "canceled", e);
                    }
                }
            });
        }
    }

    /**
     * Cancels the queued list-driven task for this dialog and submits one with the direct code,
     * which loadChats checks for so the dialog is not processed twice.
     */
    private void loadChat(final boolean last, final String subjectId, final int limit) {
        PALAZZO.remove(Utils.hash(mUserId, subjectId), merge(mFolder, mDirection));

        PALAZZO.submitSafe(Utils.hash(mUserId, subjectId),
                direct(merge(mFolder, mDirection)),
                mPriority, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Corretto.sendSync(new DialogRequest(mUserId, subjectId), new BaseCallback<DialogResponse>() {
                                @Override
                                public void onSuccess(DialogResponse response) {
                                    if (response != null) {
                                        updateDialog(response);
                                        // A limit of 0 means only the dialog record is refreshed.
                                        // loadPartial passes the unread counter here, so a dialog
                                        // with no unread messages gets no message request.
                                        if (limit != 0) {
                                            loadMessages(response.getSubject(), last, limit);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(ErrorResponse response) {
                                    Bus.eventing().post(new ChatEvent(mUserId, subjectId,
                                            mFolder, mDirection, LoadHelper.Mode.SERVER_ERROR));
                                }

                                @Override
                                public void onNetworkError() {
                                    Bus.eventing().post(new ChatEvent(mUserId, subjectId,
                                            mFolder, mDirection, LoadHelper.Mode.NO_NETWORK));
                                }
                            });
                        } catch (ThreadDeath e) {
                            Log.d(TAG, "canceled", e);
                        }
                    }
                });
    }

    /**
     * Blocking dispatcher: both branches end in calculate, so by the time it returns the fetched
     * messages have been stored, unless a page was cut short by failure.
     */
    public void loadMessages(String subjectId, boolean last, int limit) {
        if (last) {
            loadInternalLast(subjectId, limit);
        } else {
            loadInternalPrevious(subjectId, limit);
        }
    }

    /**
     * Syncs one server dialog into local storage. For a known chat it moves the last-read marker
     * and gives status 5 to each message that getUnreadMessages returns for that marker. For an
     * unknown chat it creates one and starts fetching the interlocutor's name and avatar.
     */
    public void updateDialog(DialogResponse dialog) {
        Chat chat = ChatsManager.get(mUserId, dialog.getCompanionId(), dialog.getOrderId());
        if (chat != null) {
            chat.setLastMessageRead(dialog.getLastMessageRead());
            ChatsManager.update(chat);

            final List<Message> messagesToRead = ChatsManager
                    .getUnreadMessages(chat.getId(), chat.getLastMessageRead());
            // The notification is cleared and the two events are posted only when at least one
            // local message changed, so a dialog with nothing newly read stays silent.
            if (!messagesToRead.isEmpty()) {
                Log.d(TAG, "marking messages as read");
                for (final Message message : messagesToRead) {
                    // The status change is passed as a runnable so ChatsManager.safeUpdate applies
                    // it to the stored message itself.
                    ChatsManager.safeUpdate(message, new Runnable() {
                        @Override
                        public void run() {
                            message.setStatus(5);
                        }
                    });
                }
                NotificationHelper.getInstance().remove(mUserId,
                        dialog.getCompanionId(), dialog.getOrderId());
                Bus.eventing().post(new ChatEvent(mUserId, dialog.getSubject(),
                        mFolder, mDirection));
                Bus.eventing().post(new MessageCountEvent(mUserId,
                        dialog.getCompanionId(), dialog.getOrderId(), true));
            }
        } else {
            // The type is 2 when the loaded user is the logged-in user and 1 otherwise;
            // updateInterlocutorInfo later uses 2 for a shop lookup and 1 for a profile lookup.
            Chat newChat = new Chat(mUserId, dialog.getCompanionId(),
                    dialog.getOrderId(), TextUtils.equals(mUserId, Credentials.getUserId()) ? 2 : 1);
            newChat.setLastMessageRead(dialog.getLastMessageRead());
            newChat.setLastUpdated(dialog.getUpdated());

            ChatsManager.update(newChat);
            Bus.eventing().post(new ChatEvent(mUserId, dialog.getSubject(),
                    mFolder, mDirection));

            updateInterlocutorInfo(newChat, null);
        }
    }

    /**
     * Decides which dialogs need refreshing by comparing server unread counters with the ones
     * stored locally, then calls loadChat for each, so dialogs known only locally are refreshed
     * too.
     */
    private void loadPartial() {
        PALAZZO.submit(mPriority, new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "loadPartial start request");
                try {
                    Corretto.sendSync(new UnreadCountRequest(mUserId), new BaseCallback<UnreadCountResponse>() {
                        @Override
                        public void onSuccess(UnreadCountResponse response) {
                            HashMap<String, Integer> allFromServer = new HashMap<>();
                            // Dialog counts are copied first and order counts after, so when both
                            // maps hold the same key the order count wins.
                            if (response.getDialogCounts() != null) {
                                allFromServer.putAll(response.getDialogCounts());
                            }
                            Utils.putAll(allFromServer, response.getOrderCounts());
                            if (response.getOrderCounts() != null) {
                                allFromServer.putAll(response.getOrderCounts());
                            }
                            HashMap<String, Integer> allFromDb = ChatsManager.getUnreadCounters(mUserId);
                            HashMap<String, Integer> changed = new HashMap<>();
                            // The key union includes local-only dialogs; their value is Utils.safe
                            // of a null server count, and that value becomes the message limit
                            // passed to loadChat.
                            Set<String> keys = new HashSet<>();
                            keys.addAll(allFromServer.keySet());
                            keys.addAll(allFromDb.keySet());
                            for (String key : keys) {
                                changed.put(key, Utils.safe(allFromServer.get(key)));
                            }
                            for (Map.Entry<String, Integer> item : changed.entrySet()) {
                                // With a subject set, only that dialog's counter is acted on and
                                // every other key is ignored.
                                if (mSubject == null || mSubject.equals(item.getKey())) {
                                    loadChat(true, item.getKey(), item.getValue());
                                }
                            }
                        }

                        @Override
                        public void onFailure(ErrorResponse response) {
                            Bus.eventing().post(new ChatEvent(mUserId, mSubject,
                                    mFolder, mDirection, LoadHelper.Mode.SERVER_ERROR));
                        }

                        @Override
                        public void onNetworkError() {
                            Bus.eventing().post(new ChatEvent(mUserId, mSubject,
                                    mFolder, mDirection, LoadHelper.Mode.NO_NETWORK));
                        }
                    });
                } catch (ThreadDeath e) {
                    Log.d(TAG, "canceled", e);
                }
            }
        });
    }

    private void loadInternalPrevious(String subjectId) {
        loadInternalPrevious(subjectId, DEFAULT_LIMIT);
    }

    /**
     * Older pages use the "up" requests with the given limit, then calculate with reverse=true,
     * which sorts the merged list in descending order. A folder value matching no case fetches
     * nothing but calculate still runs.
     */
    private void loadInternalPrevious(String subjectId, int limit) {
        switch (mFolder) {
            case FOLDER_ALL:
                loadInboxUp(subjectId, limit);
                loadOutboxUp(subjectId, limit);
                break;
            case FOLDER_INBOX:
                loadInboxUp(subjectId, limit);
                break;
            case FOLDER_OUTBOX:
                loadOutboxUp(subjectId, limit);
                break;
        }

        calculate(subjectId, true);
    }

    private void loadInternalLast(String subjectId) {
        loadInternalLast(subjectId, DEFAULT_LIMIT);
    }

    /**
     * A "down" fetch returns true only when it fell back to an "up" request because no local
     * marker existed. For FOLDER_ALL the list is sorted descending only if both streams fell back;
     * for example inbox true and outbox false give ascending order.
     */
    private void loadInternalLast(String subjectId, int limit) {
        boolean reverse = false;

        switch (mFolder) {
            case FOLDER_ALL:
                boolean inboxResult = loadInboxDown(subjectId, limit);
                boolean outboxResult = loadOutboxDown(subjectId, limit);

                reverse = inboxResult && outboxResult;
                break;
            case FOLDER_INBOX:
                reverse = loadInboxDown(subjectId, limit);
                break;
            case FOLDER_OUTBOX:
                reverse = loadOutboxDown(subjectId, limit);
                break;
        }

        calculate(subjectId, reverse);
    }

    /**
     * Stores the result under the subject's key, replacing any earlier list, where calculate reads
     * it; failures leave the map entry unchanged and post an error ChatEvent instead.
     */
    private void loadInboxUp(final String subjectId, final int limit) {
        try {
            Corretto.sendSync(new MessagesRequest(MessagesBody.buildInboxUp(mUserId, subjectId).limit(limit)), new BaseCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    mNewInboxMessages.put(String.valueOf(subjectId), messages);
                }

                @Override
                public void onFailure(ErrorResponse response) {
                    Bus.eventing().post(new ChatEvent(mUserId, subjectId,
                            mFolder, mDirection, LoadHelper.Mode.SERVER_ERROR));
                }

                @Override
                public void onNetworkError() {
                    Bus.eventing().post(new ChatEvent(mUserId, subjectId,
                            mFolder, mDirection, LoadHelper.Mode.NO_NETWORK));
                }
            });
        } catch (ThreadDeath e) {
            Log.d(TAG, "canceled", e);
        }
    }

    /**
     * With no stored inbox marker (0) it loads the latest page through loadInboxUp and returns
     * true. Otherwise it requests messages from the marker without a limit and returns false.
     */
    private boolean loadInboxDown(final String subjectId, final int limit) {
        boolean result = true;

        if (ChatsManager.getInboxDown(mUserId, subjectId) == 0L) {
            loadInboxUp(subjectId, limit);
        } else {
            try {
                Corretto.sendSync(new MessagesRequest(MessagesBody.buildInboxDown(mUserId, subjectId)), new BaseCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        mNewInboxMessages.put(String.valueOf(subjectId), messages);
                        // A full page means more may remain, so a follow-up is queued that
                        // calculate runs after storing this batch; it fetches again from the
                        // updated marker and calls calculate on that result.
                        if (messages != null && messages.size() >= DEFAULT_LIMIT) {
                            mOnCompleteListeners.put(String.valueOf(subjectId), Utils.add(mOnCompleteListeners.get(String.valueOf(subjectId)), new Runnable() {
                                @Override
                                public void run() {
                                    calculate(subjectId, loadInboxDown(subjectId, limit));
                                }
                            }));
                        }
                    }

                    @Override
                    public void onFailure(ErrorResponse response) {
                        Bus.eventing().post(new ChatEvent(mUserId, subjectId,
                                mFolder, mDirection, LoadHelper.Mode.SERVER_ERROR));
                    }

                    @Override
                    public void onNetworkError() {
                        Bus.eventing().post(new ChatEvent(mUserId, subjectId,
                                mFolder, mDirection, LoadHelper.Mode.NO_NETWORK));
                    }
                });
            } catch (ThreadDeath e) {
                Log.d(TAG, "canceled", e);
            }
            // Set to false whenever the marker branch runs, even if the request failed, so the
            // caller sorts ascending in that case.
            result = false;
        }

        return result;
    }

    /**
     * Outbox counterpart of loadInboxUp, writing to the outbox map.
     */
    private void loadOutboxUp(final String subjectId, final int limit) {
        try {
            Corretto.sendSync(new MessagesRequest(MessagesBody.buildOutboxUp(mUserId, subjectId).limit(limit)), new BaseCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    mNewOutboxMessages.put(String.valueOf(subjectId), messages);
                }

                @Override
                public void onFailure(ErrorResponse response) {
                    Bus.eventing().post(new ChatEvent(mUserId, subjectId,
                            mFolder, mDirection, LoadHelper.Mode.SERVER_ERROR));
                }

                @Override
                public void onNetworkError() {
                    Bus.eventing().post(new ChatEvent(mUserId, subjectId,
                            mFolder, mDirection, LoadHelper.Mode.NO_NETWORK));
                }
            });
        } catch (ThreadDeath e) {
            Log.d(TAG, "canceled", e);
        }
    }

    /**
     * Outbox counterpart of loadInboxDown: a 0 marker falls back to loadOutboxUp and returns true,
     * otherwise it fetches from the marker, queues a follow-up on a full page and returns false.
     */
    private boolean loadOutboxDown(final String subjectId, final int limit) {
        boolean result = true;

        if (ChatsManager.getOutboxDown(mUserId, subjectId) == 0L) {
            loadOutboxUp(subjectId, limit);
        } else {
            try {
                Corretto.sendSync(new MessagesRequest(MessagesBody.buildOutboxDown(mUserId, subjectId)), new BaseCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        mNewOutboxMessages.put(String.valueOf(subjectId), messages);
                        if (messages != null && messages.size() >= DEFAULT_LIMIT) {
                            mOnCompleteListeners.put(String.valueOf(subjectId), Utils.add(mOnCompleteListeners.get(String.valueOf(subjectId)), new Runnable() {
                                @Override
                                public void run() {
                                    calculate(subjectId, loadOutboxDown(subjectId, limit));
                                }
                            }));
                        }
                    }

                    @Override
                    public void onFailure(ErrorResponse response) {
                        Bus.eventing().post(new ChatEvent(mUserId, subjectId,
                                mFolder, mDirection, LoadHelper.Mode.SERVER_ERROR));
                    }

                    @Override
                    public void onNetworkError() {
                        Bus.eventing().post(new ChatEvent(mUserId, subjectId,
                                mFolder, mDirection, LoadHelper.Mode.NO_NETWORK));
                    }
                });
            } catch (ThreadDeath e) {
                Log.d(TAG, "canceled", e);
            }
            result = false;
        }

        return result;
    }

    /**
     * Merges the parked inbox and outbox lists for the subject, stores each message, and posts a
     * ChatEvent only if at least one list was non-empty. Queued follow-ups run last, after this
     * batch is saved.
     */
    private void calculate(String subjectId, boolean reverse) {
        List<Message> inbox = mNewInboxMessages.get(String.valueOf(subjectId));
        List<Message> outbox = mNewOutboxMessages.get(String.valueOf(subjectId));

        List<Message> messages = merge(inbox, outbox, reverse);

        handleMessages(messages);

        if ((inbox != null && !inbox.isEmpty()) ||
                (outbox != null && !outbox.isEmpty())) {
            Log.d(TAG, "User: " + mUserId + ", subject: " + subjectId + "; BUS send");
            Bus.eventing().post(new ChatEvent(mUserId, subjectId, mFolder, mDirection));
        } else {
            Log.d(TAG, "User: " + mUserId + ", subject: " + subjectId + "; BUS NOT send");
        }

        List<Runnable> runnables = mOnCompleteListeners.get(String.valueOf(subjectId));
        if (runnables != null && !runnables.isEmpty()) {
            // Each runnable is removed before it runs, so a follow-up runs only once even though
            // it calls calculate again for the same subject.
            Iterator<Runnable> iterator = runnables.iterator();
            while (iterator.hasNext()) {
                Runnable runnable = iterator.next();
                iterator.remove();
                runnable.run();
            }
        }
    }

    /**
     * Either list may be null; the union is sorted by Message's natural order, or the reverse of
     * it when reverse is true, and an empty result is returned unsorted.
     */
    private List<Message> merge(List<Message> inbox, List<Message> outbox, boolean reverse) {
        List<Message> list = new ArrayList<>();

        if (inbox != null) {
            list.addAll(inbox);
        }
        if (outbox != null) {
            list.addAll(outbox);
        }

        if (!list.isEmpty()) {
            if (!reverse) {
                Collections.sort(list);
            } else {
                Collections.sort(list, new Comparator<Message>() {
                    @Override
                    public int compare(Message lhs, Message rhs) {
                        return rhs.compareTo(lhs);
                    }
                });
            }
        }

        return list;
    }

    /**
     * Messages are stored in the merged order, so addMessage sees them in sorted order.
     */
    private void handleMessages(List<Message> messages) {
        if (messages != null && !messages.isEmpty()) {
            for (Message message : messages) {
                addMessage(message);
            }
        }
    }

    /**
     * getType(mUserId) == 1 marks an incoming message, so the receiver is the owner and the sender
     * the interlocutor; otherwise the roles swap. The pair plus the order id selects the chat.
     */
    private void addMessage(Message message) {
        final boolean inbox = message.getType(mUserId) == 1;
        final String user;
        final String interlocutor;
        if (inbox) {
            user = message.getReceiver();
            interlocutor = message.getSender();
        } else {
            user = message.getSender();
            interlocutor = message.getReceiver();
        }

        Chat chat = ChatsManager.get(user, interlocutor, message.getOrderId());
        if (chat != null) {

            // An incoming message created after the chat's last-read marker gets status 4; for
            // example with a marker of 1000, a message created at 1500 is flagged and one created
            // at 900 is not.
            if (inbox && (chat.getLastMessageRead() < message.getCreated())) {
                message.setStatus(4);
            }
            chat.add(message);
        } else {
            // A missing chat is created around this message, with its creation time as
            // lastUpdated, saved, and then its interlocutor details are fetched in the background.
            chat = new Chat(user, interlocutor,
                    TextUtils.equals(user, Credentials.getUserId()) ? 2 : 1,
                    message);
            chat.setLastUpdated(message.getCreated());

            ChatsManager.update(chat);
            updateInterlocutorInfo(chat, null);
        }
    }

    /**
     * An order id takes precedence over the chat type; otherwise type 2 uses the shop lookup, type
     * 1 the profile lookup, and any other type fetches nothing and never calls onComplete.
     */
    public static void updateInterlocutorInfo(Chat chat, OnUpdateListener onComplete) {
        if (chat.getOrderId() != null) {
            updateViaOrder(chat, onComplete);
        } else if (chat.getType() == 2) {
            updateViaShop(chat, onComplete);
        } else if (chat.getType() == 1) {
            updateViaProfile(chat, onComplete);
        }
    }

    /**
     * Sent with send rather than sendSync. refresh reports whether the chat is stored; the fetched
     * fields are written back only then, but onComplete is always called with them. Failures are
     * ignored and the listener is never called.
     */
    public static void updateViaProfile(final Chat chat, final OnUpdateListener onComplete) {
        Corretto.send(new AlienProfileRequest(chat.getInterlocutorId()), new BaseCallback<SmallProfileResponse>() {
            @Override
            public void onSuccess(SmallProfileResponse profile) {
                boolean exists = ChatsManager.refresh(chat);

                chat.setName(profile.getName());
                chat.setInterlocutorAvatarId(profile.getAvatarId());
                chat.setInterlocutorAvatarUrls(profile.getAvatarUrls());
                if (exists) {
                    ChatsManager.update(chat);
                }

                MessageLoader.onComplete(profile.getName(), profile.getAvatarId(), profile.getAvatarUrls(), onComplete);
            }

            @Override
            public void onFailure(ErrorResponse response) {
                // do nothing
            }

            @Override
            public void onNetworkError() {
                // do nothing
            }
        });
    }

    /**
     * Same flow as updateViaProfile but takes the shop title as the chat name and also records
     * whether the shop supports online payment.
     */
    public static void updateViaShop(final Chat chat, final OnUpdateListener onComplete) {
        Corretto.send(new ShopRequest(chat.getInterlocutorId()), new BaseCallback<ShopResponse>() {
            @Override
            public void onSuccess(ShopResponse shop) {
                boolean exists = ChatsManager.refresh(chat);

                chat.setName(shop.getTitle());
                chat.setInterlocutorAvatarId(shop.getAvatarId());
                chat.setInterlocutorAvatarUrls(shop.getAvatarUrls());
                chat.setHasShopOnlinePayment(shop.hasOnlinePayment());
                if (exists) {
                    ChatsManager.update(chat);
                }

                MessageLoader.onComplete(shop.getTitle(), shop.getAvatarId(), shop.getAvatarUrls(), onComplete);
            }

            @Override
            public void onFailure(ErrorResponse response) {
                // do nothing
            }

            @Override
            public void onNetworkError() {
                // do nothing
            }
        });
    }

    /**
     * Names the chat after the formatted order number. Type 2 takes the shop's name, avatar and
     * payment flag, type 1 the user's name and avatar, and any other type clears the avatar and
     * sets no payment.
     */
    public static void updateViaOrder(final Chat chat, final OnUpdateListener onComplete) {
        Corretto.send(new OrderRequest(chat.getOrderId()), new BaseCallback<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse order) {
                boolean exists = ChatsManager.refresh(chat);

                String title = FormatHelper.formatOrder(order.getOrderNum());
                chat.setName(title);
                String avatarId = null;
                List<String> avatarUrls = null;
                boolean onlinePayment = false;
                if (chat.getType() == 2) {
                    chat.setSubName(order.getShopName());
                    avatarId = order.getShopAvatarId();
                    avatarUrls = order.getShopAvatarUrls();
                    onlinePayment = order.hasShopOnlinePayment();
                } else if (chat.getType() == 1) {
                    chat.setSubName(order.getUserName());
                    avatarId = order.getUserAvatarId();
                    avatarUrls = order.getUserAvatarUrls();
                }
                chat.setInterlocutorAvatarId(avatarId);
                chat.setInterlocutorAvatarUrls(avatarUrls);
                chat.setHasShopOnlinePayment(onlinePayment);
                if (exists) {
                    ChatsManager.update(chat);
                }
                MessageLoader.onComplete(title, avatarId, avatarUrls, onComplete);
            }

            @Override
            public void onFailure(ErrorResponse response) {
                // do nothing
            }

            @Override
            public void onNetworkError() {
                // do nothing
            }
        });
    }

    /**
     * Delivers the result on the main looper; a null listener is skipped, and an exception from it
     * is logged rather than propagated to the main thread. The listener receives the URLs before
     * the avatar id.
     */
    public static void onComplete(final String title, final String avatarId, final List<String> avatarUrls, final OnUpdateListener onComplete) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onComplete != null) {
                    try {
                        onComplete.onUpdated(title, avatarUrls, avatarId);
                    } catch (Exception e) {
                        Log.e(TAG, e);
                    }
                }
            }
        });
    }

    /**
     * Receives the display name and avatar data fetched by the updateVia methods, on the main
     * thread.
     */
    public interface OnUpdateListener {
        void onUpdated(String title, Collection<String> avatarUrls, String avatarId);
    }

    /**
     * Options for message loading; unset fields default to DIRECTION_LAST, FOLDER_ALL, normal
     * priority and a full (not only-new) load. The no-argument constructor uses the logged-in
     * user's id.
     */
    public static class BuilderM {

        private String mUserId;
        private String mSubjectId;
        private int mDirection;
        private int mFolder;
        private boolean mPriority;
        private boolean mOnlyNew;

        private BuilderM() {
            mUserId = Credentials.getUserId();
        }

        private BuilderM(String userId) {
            this.mUserId = userId;
        }

        public BuilderM subjectId(String subjectId) {
            this.mSubjectId = subjectId;
            return this;
        }

        public BuilderM direction(int direction) {
            this.mDirection = direction;
            return this;
        }

        public BuilderM priority() {
            this.mPriority = true;
            return this;
        }

        public BuilderM onlyNew() {
            this.mOnlyNew = true;
            return this;
        }

        public BuilderM folder(int folder) {
            this.mFolder = folder;
            return this;
        }

        /**
         * JSON form of the options, used only for the debug log in load().
         */
        @Override
        public String toString() {
            return Json.toJson(this);
        }

        /**
         * Each call builds a new loader, so fetched lists and follow-up queues are never shared
         * between calls.
         */
        public void load() {
            Log.d(TAG + "." + BuilderM.class.getSimpleName(), toString());
            MessageLoader ml = new MessageLoader(mUserId, mSubjectId, mDirection, mFolder, mPriority, mOnlyNew);
            ml.start();
        }
    }

    /**
     * Options for chat-list loading: only subject and direction are set here, while folder is
     * fixed to FOLDER_ALL, priority off and onlyNew off.
     */
    public static class BuilderC {

        private String mUserId;
        private String mSubjectId;
        private int mDirection;

        private BuilderC() {
            mUserId = Credentials.getUserId();
        }

        private BuilderC(String userId) {
            this.mUserId = userId;
        }

        public BuilderC subjectId(String subjectId) {
            this.mSubjectId = subjectId;
            return this;
        }

        public BuilderC direction(int direction) {
            this.mDirection = direction;
            return this;
        }

        @Override
        public String toString() {
            return Json.toJson(this);
        }

        /**
         * Builds a new loader and runs the chat path, which calls startC rather than start.
         */
        public void load() {
            Log.d(TAG + "." + BuilderC.class.getSimpleName(), toString());
            MessageLoader ml = new MessageLoader(mUserId, mSubjectId, mDirection, FOLDER_ALL, false, false);
            ml.startC();
        }
    }
}
