/*
 * Backs a RecyclerView of chat messages, keeping a sorted message list that also holds an "N
 * unread" divider row, and a side list of photo messages for the gallery. New server messages come
 * in through update() and smartInsert(), while outgoing ones go through addMessage(),
 * uploadImage() and sendMessage(), which lock the Chat while a request is in flight and unlock it
 * in the status setters. Binding a row has side effects: while visible, it marks incoming messages
 * read and schedules the divider's removal once the last row is shown. Read receipts are coalesced
 * in an AtomicReference and sent by one background loop started on demand.
 */
package com.gartefen.main.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.activity.ProductActivity;
import com.gartefen.main.eventbus.event.UnreadCountEvent;
import com.gartefen.main.fragment.ChatFragment;
import com.gartefen.main.fragment.GalleryFragment;
import com.gartefen.main.model.Chat;
import com.gartefen.main.model.ImageType;
import com.gartefen.main.model.Message;
import com.gartefen.main.model.Picture;
import com.gartefen.main.model.request.UploadImageRequest;
import com.gartefen.main.model.request.messages.MarkReadRequest;
import com.gartefen.main.model.request.messages.SendMessageRequest;
import com.gartefen.main.model.request.product.ProductCardRequest;
import com.gartefen.main.model.response.DateResponse;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ImageIdResponse;
import com.gartefen.main.model.response.ProductCardResponse;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.ChatsManager;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.ideality.Ideality;
import com.gartefen.main.util.ideality.IdealityUtils;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import xyz.truenight.utils.interfaces.Consumer;
import xyz.truenight.utils.log.Log;

/**
 * Row types come from Message.getType(userId): 1 is incoming, 2 uses the outgoing layout and 3
 * uses the divider layout.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {
    private static final long EXECUTOR_KEEP_ALIVE_TIME = 10000L;
    /**
     * Shared by every adapter instance, so message sends from all chats queue behind one another.
     */
    private static final ThreadPoolExecutor EXECUTOR = newExecutor();

    private final Fragment mFragment;
    /**
     * Vector so the background rebuild in calculateWithImages and main-thread reads each see a
     * whole call at a time; holds messages with an image and no product id, in list order, for
     * GalleryFragment.
     */
    private final List<Picture> mPictureList = new Vector<>();
    /**
     * Sorted message list, including the divider row when present; adapter positions are indexes
     * into this list.
     */
    private final List<Message> mMessageList = new Vector<>();
    /**
     * Unread count shown in the divider row and posted as UnreadCountEvent; it is added to while
     * the divider exists and reset to 0 when the divider is removed.
     */
    private int mUnreadCount;
    private Chat mChat;
    private AdapterView.OnItemClickListener mClickListener;
    private AdapterView.OnItemLongClickListener mLongClickListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The divider row currently shown, or null; it is moved to mDividerToRemove while its removal
     * is pending.
     */
    private Message mDivider;
    /**
     * Set only during the one-second delay before removeDivider's runnable takes the row out, so a
     * new unread batch can reclaim it.
     */
    private Message mDividerToRemove;
    /**
     * Holds only the newest pending read receipt; a later setStatusRead overwrites one not yet
     * sent, so only the latest timestamp goes out.
     */
    private AtomicReference<MarkReadRequest> mRequest = new AtomicReference<>();
    /**
     * Null or false when no receipt loop runs; startListenUpdates and the loop itself use it to
     * keep at most one loop alive under normal timing.
     */
    private AtomicReference<Boolean> mListening = new AtomicReference<>();
    /**
     * When false, binding neither marks messages read nor removes the divider.
     */
    private boolean mIsVisibleToUser;

    @NonNull
    private static ThreadPoolExecutor newExecutor() {
        // Core size 0, max 1 and an unbounded queue give at most one worker thread, so tasks run
        // one at a time in submission order; the worker exits after 10 seconds idle.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, EXECUTOR_KEEP_ALIVE_TIME,
                TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mLongClickListener = listener;
    }


    // -----------------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------------

    public MessagesAdapter(Chat chat, Fragment fragment, boolean isVisibleToUser) {
        // Copies the chat's messages rather than using its list, then sorts them so positions
        // match display order before the divider is placed.
        mChat = chat;
        mFragment = fragment;
        mIsVisibleToUser = isVisibleToUser;
        if (chat.getMessageList() != null) {
            mMessageList.addAll(chat.getMessageList());
            Collections.sort(mMessageList);
        }
        insertDivider();
        // Builds mPictureList on a background task; until it finishes the gallery list may be
        // empty.
        calculateWithImages();
    }

    // -----------------------------------------------------------------------------
    // Divider
    // -----------------------------------------------------------------------------

    private void insertOrUpdateDivider(int unreadCount) {
        // A removal still waiting on mHandler would take the divider out under the new count, so
        // every pending callback on mHandler is cancelled and the divider restored.
        if (mDividerToRemove != null) {
            mHandler.removeCallbacksAndMessages(null);
            mDivider = mDividerToRemove;
            mDividerToRemove = null;
        }

        // With a divider already shown, counts add up: 2 unread plus a new batch of 3 shows 5.
        if (mDivider != null) {
            mUnreadCount += unreadCount;
        } else {
            mUnreadCount = unreadCount;
        }

        if (mDivider == null) {
            int position = -1;
            long date = 0;
            if (mUnreadCount > 0) {
                int i = 0;
                // Walks from the newest message back, counting messages whose receiver is this
                // user, and stops at the one that makes the count reach mUnreadCount. Example with
                // count 2 and incoming messages at indexes 4 and 2 of 5: j=4 gives i=1, j=3 leaves
                // i=1, j=2 gives i=2, so position is 2. If fewer matches exist the loop ends at
                // j=0 and the divider goes at the top.
                for (int j = mMessageList.size() - 1; j >= 0; j--) {
                    Message message = mMessageList.get(j);
                    date = message.getCreated();
                    position = j;
                    if (TextUtils.equals(message.getReceiver(), mChat.getUserId())) {
                        i++;
                    }
                    if (mUnreadCount == i) {
                        break;
                    }
                }
            }

            if (position != -1) {
                // The divider takes a created value 100 below the message it precedes.
                mDivider = new Message(date - 100L);
                mMessageList.add(position, mDivider);
                notifyItemInserted(position);
            }
        } else {
            // The divider already exists, so only its text changes to the new count.
            notifyItemChanged(mMessageList.indexOf(mDivider));
        }

        // Posted on every call so listeners such as the chat list badge get the new total.
        Bus.instance().post(new UnreadCountEvent(mChat.getUserId(), mChat.getInterlocutorId(), mChat.getOrderId(), mUnreadCount));

    }

    /**
     * Constructor-time version of the divider placement; it takes the unread count stored for the
     * chat, or keeps 0 when the chat has no id yet, in which case no divider is placed.
     */
    private void insertDivider() {
        if (mChat.getId() != null) {
            mUnreadCount = (int) ChatsManager.getUnreadCount(mChat.getId());
        }
        if (mDivider == null) {
            int position = -1;
            long date = 0;
            if (mUnreadCount > 0) {
                int i = 0;
                for (int j = mMessageList.size() - 1; j >= 0; j--) {
                    Message message = mMessageList.get(j);
                    date = message.getCreated();
                    position = j;
                    if (TextUtils.equals(message.getReceiver(), mChat.getUserId())) {
                        i++;
                    }
                    if (mUnreadCount == i) {
                        break;
                    }
                }
            }
            if (position != -1) {
                mDivider = new Message(date - 100L);
                mMessageList.add(position, mDivider);
                notifyItemInserted(position);
            }
        }
        Bus.instance().post(new UnreadCountEvent(mChat.getUserId(), mChat.getInterlocutorId(), mChat.getOrderId(), mUnreadCount));
    }

    /**
     * Moves the divider aside and removes it from the list one second later on the main thread,
     * then posts a zero unread count; insertOrUpdateDivider can cancel this within that second.
     */
    private void removeDivider() {
        if (mDivider != null) {
            mDividerToRemove = mDivider;
            mDivider = null;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Index is read before removal because notifyItemRemoved needs the old
                    // position.
                    int position = mMessageList.indexOf(mDividerToRemove);
                    mMessageList.remove(mDividerToRemove);
                    mDividerToRemove = null;
                    notifyItemRemoved(position);
                    mUnreadCount = 0;
                    Bus.instance().post(new UnreadCountEvent(mChat.getUserId(), mChat.getInterlocutorId(), mChat.getOrderId(), 0));
                }
            }, 1000);
        }
    }

    // -----------------------------------------------------------------------------
    // Updates
    // -----------------------------------------------------------------------------

    public void update(final boolean reverse, final Runnable onComplete) {
        ChatsManager.refresh(mChat);
        mChat.setOnUnlockedCallback(new Chat.OnUnlockedCallback() {
            @Override
            public void onUnlocked() {
                synchronized (this) {
                    if (mChat.getMessageList() != null) {
                        List<Message> clonedList = new ArrayList<>(mChat.getMessageList());
                        // removeAll uses Message.equals, so only messages with no equal entry in
                        // the adapter list remain.
                        clonedList.removeAll(mMessageList);
                        if (!clonedList.isEmpty()) {
                            int unreadCount = smartInsert(clonedList);
                            if (!reverse && unreadCount > 0) {
                                insertOrUpdateDivider(unreadCount);
                            }
                            if (onComplete != null) {
                                onComplete.run();
                            }
                            calculateWithImages();
                        }
                    }
                }
            }
        });
    }

    /**
     * Inserts each message in sorted order, notifies its own position, and returns how many are
     * incoming; the list is re-sorted after every add so each indexOf gives the right position for
     * the notification.
     */
    public int smartInsert(List<Message> messageList) {
        Log.d("MessagesAdapter", "size: " + messageList.size());
        int unreadCount = 0;
        for (Message message : messageList) {
            mMessageList.add(message);
            Collections.sort(mMessageList);

            int position = mMessageList.indexOf(message);
            notifyItemInserted(position);
            // type 1 is an incoming message
            if (message.getType(mChat.getUserId()) == 1)
                unreadCount++;

            Log.d("MessagesAdapter", "position: " + position);
        }

        return unreadCount;
    }

    /**
     * Rebuilds mPictureList from a snapshot of the message list on a background task, taking
     * messages that carry an image id but no product id, so product cards stay out of the gallery.
     */
    private void calculateWithImages() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (MessagesAdapter.this) {
                    List<Picture> nearListing = new ArrayList<>();
                    // The copy keeps the loop from iterating the live list while the main thread
                    // changes it.
                    List<Message> clonedList = new ArrayList<>(mMessageList);
                    for (Message m : clonedList) {
                        if (m.getImageId() != null && m.getAdvId() == null)
                            nearListing.add(m);
                    }
                    mPictureList.clear();
                    mPictureList.addAll(nearListing);
                }
            }
        });
    }

    /**
     * Adds one message to the gallery list on the calling thread, using the same filter as the
     * full rebuild.
     */
    private void calculateWithImages(Message message) {
        synchronized (this) {
            if (message.getImageId() != null && message.getAdvId() == null)
                mPictureList.add(message);
        }
    }

    // -----------------------------------------------------------------------------
    // Send
    // -----------------------------------------------------------------------------

    public void addMessage(Message message) {
        mMessageList.add(message);
        mChat.addNew(message);
        notifyItemInserted(mMessageList.size() - 1);
        calculateWithImages(message);
    }

    /**
     * Locks the chat for the request, so update() delays inserting server messages until one of
     * the status setters unlocks it; the request is queued on the single-thread executor, so sends
     * go out in order.
     */
    public void sendMessage(final Message message) {
        mChat.lock();
        Corretto.sendAsync(EXECUTOR, new SendMessageRequest(message), new UiCallback() {
            @Override
            public void onSuccessMainThread(Object response) {
                DateResponse dateResponse = (DateResponse) response;
                setStatusSent(dateResponse, message);
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                // setStatusNotSent also unlocks the chat, balancing the lock taken above.
                setStatusNotSent(message);
                AlertHelper.serverErrorHandle(response);
            }

            @Override
            public void onNetworkErrorMainThread() {
                setStatusNotSent(message);
                AlertHelper.noNetworkToast();
            }
        });
    }

    /**
     * Marks the message pending and retries it. An image id containing "#new" means the picture
     * has not been uploaded yet, so it is uploaded first if the local file still exists.
     */
    public void resendMessage(Message message) {
        setStatusPending(message);
        if (message.getImageId() != null && message.getImageId().contains("#new")) {
            Uri uri = Uri.parse(message.getImageUri());
            if (IdealityUtils.isBitmapExist(uri)) {
                uploadImage(uri, message, null);
            } else {
                // Locks only so setStatusNotSent's unlock stays paired and the lock count does not
                // go below zero.
                mChat.lock();
                setStatusNotSent(message);
            }
        } else {
            sendMessage(message);
        }
    }

    /**
     * Uploads a local picture, stores the returned image id in the message and cache, then sends
     * the message. The chat is unlocked before sendMessage locks it again. Callbacks here are not
     * on the main thread, so adapter work is posted to the main looper.
     */
    public void uploadImage(final Uri uri, final Message message, View sendButton) {
        mChat.lock();
        Corretto.sendAsync(new UploadImageRequest(uri, ImageType.MESSAGING), new BaseCallback() {
            @Override
            public void onSuccess(Object response) {
                final ImageIdResponse imageIdResponse = (ImageIdResponse) response;
                // Saves the uri under the server id so later loads through IdealityUtils.getUri
                // can find the local file.
                IdealityUtils.saveImage(imageIdResponse.getId(), uri);
                ChatsManager.safeUpdate(message, new Runnable() {
                    @Override
                    public void run() {
                        message.setImageId(imageIdResponse.getId());
                    }
                });
                mChat.unlock();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(message);
                    }
                };
                new Handler(Looper.getMainLooper()).post(runnable);
            }

            @Override
            public void onFailure(ErrorResponse response) {
                AlertHelper.serverErrorHandle(response);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        setStatusNotSent(message);
                    }
                };
                new Handler(Looper.getMainLooper()).post(runnable);
            }

            @Override
            public void onNetworkError() {
                AlertHelper.noNetworkToast();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        setStatusNotSent(message);
                    }
                };
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        });
    }

    /**
     * Status 3 shows the warning icon in bindWarningView; this also ends the chat lock taken by
     * sendMessage, uploadImage or resendMessage.
     */
    public void setStatusNotSent(final Message message) {
        ChatsManager.safeUpdate(message, new Runnable() {
            @Override
            public void run() {
                message.setStatus(3);
            }
        });
        notifyItemChanged(mMessageList.indexOf(message));
        mChat.unlock();
    }

    /**
     * Status 2 with the server's created value; new image urls mean the message now carries remote
     * urls, so the gallery list is rebuilt.
     */
    private void setStatusSent(DateResponse dateResponse, final Message message) {
        ChatsManager.refresh(message);
        message.setStatus(2);
        message.setCreated(dateResponse.getCreated());
        if (dateResponse.getImageUrls() != null) {
            message.setImageUrls(dateResponse.getImageUrls());
            calculateWithImages();
        }
        mChat.update(message);
        notifyItemChanged(mMessageList.indexOf(message));
        mChat.unlock();
    }

    // -----------------------------------------------------------------------------
    // Status Pending
    // -----------------------------------------------------------------------------

    private void setStatusPending(final Message message) {
        ChatsManager.safeUpdate(message, new Runnable() {
            @Override
            public void run() {
                message.setStatus(1);
            }
        });
        notifyItemChanged(mMessageList.indexOf(message));
    }

    // -----------------------------------------------------------------------------
    // Status Read
    // -----------------------------------------------------------------------------

    private void setStatusRead(final Message message) {
        ChatsManager.safeUpdate(message, new Runnable() {
            @Override
            public void run() {
                message.setStatus(5);
            }
        });
        if (mChat.getLastMessageRead() < message.getCreated()) {
            mRequest.set(new MarkReadRequest(mChat.getUserId(), mChat.getSubject(), message.getCreated()));
            Boolean isListening = mListening.get();
            // Starts the receipt loop only when none is marked running.
            if (isListening == null || !isListening)
                startListenUpdates();
        }
    }

    /**
     * Loop on its own thread that sends the pending receipt synchronously, clears it, and pauses
     * 100 ms between sends so quick reads merge into one request.
     */
    public void startListenUpdates() {
        mListening.set(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    final MarkReadRequest markRequest = mRequest.get();
                    if (markRequest == null) {
                        // After clearing the flag the loop checks once more: a receipt queued
                        // while the flag was still true would otherwise never be sent. It
                        // continues only if one is waiting and it wins the compareAndSet, else it
                        // exits.
                        mListening.set(false);
                        if (mRequest.get() == null || !mListening.compareAndSet(false, true))
                            break;
                        continue;
                    }
                    mRequest.set(null);

                    Corretto.send(markRequest, new BaseCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            // The chat's last read mark is raised only after the server accepts,
                            // so setStatusRead keeps queuing receipts until then; failures are
                            // dropped.
                            ChatsManager.safeUpdate(mChat, new Runnable() {
                                @Override
                                public void run() {
                                    mChat.setLastMessageRead(markRequest.getLastMessageRead());
                                }
                            });
                        }

                        @Override
                        public void onFailure(ErrorResponse response) {

                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // -----------------------------------------------------------------------------
    // Another
    // -----------------------------------------------------------------------------

    public Message getMessage(int position) {
        return mMessageList.get(position);
    }

    public int indexOf(Message message) {
        return mMessageList.indexOf(message);
    }

    @Override
    public int getItemViewType(int position) {
        Message message = mMessageList.get(position);
        // The type depends on who is viewing, so the same message is incoming for one user and
        // outgoing for the other.
        return message.getType(mChat.getUserId());
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    public int getDividerPosition() {
        // Returns -1 when no divider is shown.
        return mMessageList.indexOf(mDivider);
    }

    // -----------------------------------------------------------------------------
    // ViewHolder Hooks
    // -----------------------------------------------------------------------------

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        ViewHolder viewHolder = null;

        // Only types 1, 2 and 3 have a layout here; the ViewHolder finds every view by id, so
        // fields missing from a layout are null.
        switch (type) {
            case 2: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_list_outgoing_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                break;
            }
            case 1: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_list_incoming_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                break;
            }
            case 3: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_list_divider_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        final Message message = mMessageList.get(i);
        Context context = holder.itemView.getContext();
        Resources resources = holder.itemView.getContext().getResources();
        bindClickListeners(holder, message);
        // Divider rows only need their count text, so the rest is skipped.
        if (bindDividerView(holder, message, context)) return;

        if (message.getStatus() == 4) {
            if (mIsVisibleToUser) {
                setStatusRead(message);
            }
        }

        // The last row being bound means the user has reached the bottom, so the unread divider is
        // no longer needed.
        if (mMessageList.indexOf(message) == mMessageList.size() - 1)
            if (mIsVisibleToUser)
                removeDivider();

        // Links in the message text open through ChatFragment; setMovementMethod below makes them
        // clickable.
        Consumer<String> callback = new Consumer<String>() {
            @Override
            public void consume(String url) {
                ChatFragment.openChatLink(mFragment.getActivity(), url);
            }
        };
        CharSequence text = message.getSpannedText(callback);

        // Only incoming rows switch between system and normal bubbles; outgoing rows keep their
        // layout background.
        if (message.getType(mChat.getUserId()) == 1) {
            if (message.isSystem())
                holder.background.setBackgroundResource(R.drawable.shape_bg_incoming_bubble_system);
            else
                holder.background.setBackgroundResource(R.drawable.shape_bg_incoming_bubble);
        }

        if (!TextUtils.isEmpty(text)) {
            holder.messageTextView.setText(text);
            holder.messageTextView.setVisibility(View.VISIBLE);
        } else {
            holder.messageTextView.setVisibility(View.GONE);
        }
        holder.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

        holder.dateTimeTextView.setText(FormatHelper.formatDateTime(message.getCreated()));

        // A row gets an image when it has an image id plus a remote url or local uri, or when it
        // links a product.
        if ((message.getImageId() != null && (message.getImageUrls() != null || message.getImageUri() != null) || message.getAdvId() != null)) {
            bindViewWithImage(holder, message, context, resources);
        } else {
            holder.imageViewContainer.setVisibility(View.GONE);
            holder.productImageViewContainer.setVisibility(View.GONE);
            // Text-only rows get top padding, which bindViewWithImage replaces with zero so text
            // sits under the picture.
            holder.messageTextView.setPadding(0, resources.getDimensionPixelOffset(R.dimen.page_margin), 0, resources.getDimensionPixelOffset(R.dimen.message_list_padding));
        }
        bindWarningView(holder, message);
        // Views are recycled, so alpha is reset to 1 for non-pending rows or a reused row would
        // stay dimmed.
        if (message.getStatus() == 1) {
            if (holder.content != null) {
                holder.content.setAlpha(0.3f);
            }
        } else {
            if (holder.content != null) {
                holder.content.setAlpha(1.0f);
            }
        }
    }

    // -----------------------------------------------------------------------------
    // ViewHolder
    // -----------------------------------------------------------------------------

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Fields may be null when a layout lacks that id; the divider layout needs only the text
         * view.
         */
        private final View itemView;
        private final ImageView imageView;
        private final ImageView productImageView;
        private final TextView messageTextView;
        private final TextView dateTimeTextView;
        private final View imageViewContainer;
        private final View productImageViewContainer;
        private final ImageView warningImageView;
        private final View content;
        private final View background;

        public ViewHolder(View view) {
            super(view);
            this.itemView = view;
            imageView = (ImageView) view.findViewById(R.id.imageView);
            productImageView = (ImageView) view.findViewById(R.id.productImageView);
            messageTextView = (TextView) view.findViewById(R.id.messageTextView);
            dateTimeTextView = (TextView) view.findViewById(R.id.dateTimeTextView);
            imageViewContainer = view.findViewById(R.id.containerView);
            productImageViewContainer = view.findViewById(R.id.productContainerView);
            warningImageView = (ImageView) view.findViewById(R.id.warningImageView);
            content = view.findViewById(R.id.content);
            background = view.findViewById(R.id.background);
        }
    }

    // -----------------------------------------------------------------------------
    // ViewHolder bind methods
    // -----------------------------------------------------------------------------

    private void bindClickListeners(ViewHolder holder, final Message message) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = mMessageList.indexOf(message);
                if (mClickListener != null && position != -1)
                    mClickListener.onItemClick(null, view, position, view.getId());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = mMessageList.indexOf(message);
                if (mLongClickListener != null && position != -1) {
                    mLongClickListener.onItemLongClick(null, view, position, view.getId());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns true for type-3 rows after filling the plural text with mUnreadCount, e.g. 5 for "5
     * messages".
     */
    private boolean bindDividerView(ViewHolder holder, final Message message, Context context) {
        boolean isDividerType = false;
        if (message.getType(mChat.getUserId()) == 3) {
            holder.messageTextView.setText(context.getResources().getQuantityString(R.plurals.messages, mUnreadCount, mUnreadCount));
            isDividerType = true;
        }
        return isDividerType;
    }

    /**
     * Shows the warning icon only for status 3; tapping it offers resend or delete, where delete
     * removes the message from both the Chat and the adapter list.
     */
    private void bindWarningView(final ViewHolder holder, final Message message) {
        if (holder.warningImageView != null) {
            if (message.getStatus() == 3)
                holder.warningImageView.setVisibility(View.VISIBLE);
            else
                holder.warningImageView.setVisibility(View.GONE);

            holder.warningImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(holder.warningImageView.getContext())
                            .setMessage(R.string.message_not_sent)
                            .setPositiveButton(R.string.resend, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resendMessage(message);
                                }
                            })
                            .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Position is taken before removal so notifyItemRemoved gets
                                    // the old index.
                                    int position = mMessageList.indexOf(message);
                                    mChat.remove(message);
                                    mMessageList.remove(message);
                                    notifyItemRemoved(position);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Product messages show the product container and open ProductActivity; photo messages show
     * the photo container and open the gallery at this message's index in mPictureList.
     */
    private void bindViewWithImage(ViewHolder holder, final Message message, final Context context, Resources resources) {
        ImageView imageView;
        if (message.getAdvId() != null) {
            imageView = holder.productImageView;
            holder.imageViewContainer.setVisibility(View.GONE);
            holder.productImageViewContainer.setVisibility(View.VISIBLE);
            holder.productImageViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(ProductActivity.buildIntent(context, message.getAdvId(), false));
                }
            });
            // The tag ties this view to the message so loadProductImage can tell if the view was
            // rebound before its request returned.
            imageView.setTag(R.id.productImageView, message);
            // Without an image id the product picture is fetched first; otherwise the image chain
            // below loads it at once.
            if (message.getImageId() == null) {
                loadProductImage(message, imageView);
            }
        } else {
            imageView = holder.imageView;
            holder.imageViewContainer.setVisibility(View.VISIBLE);
            holder.productImageViewContainer.setVisibility(View.GONE);
            holder.imageViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GalleryFragment is added over the chat on the back stack, so Back returns to
                    // the chat.
                    mFragment.onPause();
                    mFragment.getFragmentManager().beginTransaction()
                            .add(R.id.container, GalleryFragment.newInstance(mPictureList, mPictureList.indexOf(message)))
                            .addToBackStack(ChatFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                }
            });
        }

        // The loader is given the local uri, the cached uri for this id and the remote urls, and
        // is tied to the fragment's lifecycle.
        Ideality.id(message.getImageId())
                .with(mFragment)
                .uri(message.getImageUri())
                .uri(IdealityUtils.getUri(message.getImageId()))
                .url(message.getImageUrls())
                .notLoadedImageId(message.getImageId())
                .square()
                .load(imageView);

        holder.messageTextView.setPadding(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.message_list_padding));
    }

    /**
     * Fetches the product card and stores its first picture's id and urls in the message, so later
     * binds skip this request. The image is loaded only if the view's tag still holds this
     * message; on error the view is left as is.
     */
    private void loadProductImage(final Message message, final ImageView imageView) {
        Corretto.send(new ProductCardRequest(message.getAdvId()), new UiCallback<ProductCardResponse>() {
            @Override
            public void onSuccessMainThread(ProductCardResponse product) {
                if (product != null && product.getPictures() != null && !product.getPictures().isEmpty()) {
                    final Picture picture = product.getPictures().get(0);
                    if (picture.getImageId() != null) {
                        ChatsManager.safeUpdate(message, new Runnable() {
                            @Override
                            public void run() {
                                message.setImageId(picture.getImageId());
                                message.setImageUrls(picture.getImageUrls());
                            }
                        });
                        if (imageView.getTag(R.id.productImageView) == message)
                            Ideality.id(picture.getImageId())
                                    .with(mFragment)
                                    .url(picture.getImageUrls())
                                    .notLoadedImageId(picture.getImageId())
                                    .square()
                                    .load(imageView);
                    }
                }
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {

            }

            @Override
            public void onNetworkErrorMainThread() {

            }
        });
    }

    /**
     * Set from the fragment's visibility, this controls whether binding marks messages read and
     * removes the divider.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
    }
}
