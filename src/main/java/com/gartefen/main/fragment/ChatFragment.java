/*
 * Shows one conversation between a user and an interlocutor, optionally tied to an order or an ad,
 * and sends text or image messages into it. onCreate resolves the Chat on a background thread
 * while onCreateView binds the views, and setView wires the MessagesAdapter, scrolling and input
 * once both are ready. While started, a main-thread handler polls MessageLoader every five
 * seconds. Bus MessageEvents refresh the adapter, and ChatEvents clear the in-flight flags that
 * maybeLoadPrevious sets when the user scrolls back to the oldest loaded message. Attaching an
 * image goes through a picker, a storage permission request, a cropping dialog and a preview
 * inside the edit field, and static helpers route chat links to in-app screens or a browser.
 */
package com.gartefen.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.CartActivity;
import com.gartefen.main.activity.NewMainActivity;
import com.gartefen.main.activity.ProductActivity;
import com.gartefen.main.activity.SelectionActivity;
import com.gartefen.main.activity.ShopActivity;
import com.gartefen.main.adapter.MessagesAdapter;
import com.gartefen.main.dialog.CroppingDialog;
import com.gartefen.main.eventbus.event.ChatEvent;
import com.gartefen.main.eventbus.event.MessageEvent;
import com.gartefen.main.eventbus.listener.OnEventListener;
import com.gartefen.main.eventbus.listener.OnEventMainThreadListener;
import com.gartefen.main.model.Adv;
import com.gartefen.main.model.Chat;
import com.gartefen.main.model.Message;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.ChatsManager;
import com.gartefen.main.util.helper.ImagePickHelper;
import com.gartefen.main.util.helper.NotificationHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;
import com.gartefen.main.util.ideality.IdealityUtils;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.library.SoftArrayList;
import com.gartefen.main.util.server.MessageLoader;
import com.gartefen.main.view.RegularEditText;
import com.gartefen.main.view.SimpleTextWatcher;

import java.util.Collection;
import java.util.List;

import xyz.truenight.utils.PermissionRequest;
import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Dumper;
import xyz.truenight.utils.log.Tracer;

public class ChatFragment extends BaseFragment implements OnEventMainThreadListener<MessageEvent>,
        OnEventListener<ChatEvent>, View.OnClickListener {

    private static final String TAG = ChatFragment.class.getSimpleName();
    /**
     * Interval in milliseconds between the repeating loads posted in onStart.
     */
    private static final long DELAY_MILLIS = 5000L;
    /**
     * Argument keys; the ad is stored as JSON under ARG_ADV and parsed back in onCreate.
     */
    private static final String ARG_USER = "user_id";
    private static final String ARG_INTERLOCUTOR = "interlocutor_id";
    private static final String ARG_ORDER = "order_id";
    private static final String ARG_ADV = "adv_id";

    /**
     * Carries only the repeating poll; onStop clears every callback on it, so anything else posted
     * here would be dropped as well.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read once, when the fragment is constructed, from the App instance's resources.
     */
    private final int mInterlocutorImageSize = App.getInstance().getResources().getDimensionPixelOffset(R.dimen.interlocutor_image_size);

    RecyclerView recyclerView;
    ImageView photoImageView;
    RegularEditText messageEditText;
    TextView sendTextView;
    ImageView interlocutorImageView;
    TextView interlocutorTextView;
    TextView subInterlocutorTextView;
    Toolbar interlocutorView;
    /**
     * Set when onAttach removed the translucent status flag, so that onDetach puts it back.
     */
    private boolean mClearedTranslucent;
    /**
     * Host class name; the crop callback uses it to find a live fragment in the same kind of
     * activity.
     */
    private String mAttachedActivityName;
    /**
     * Ad attached to the next message sent without an image; addMessage resets it after any send.
     */
    private Adv mAdv;
    /**
     * When this fragment is again the one shown in R.id.container, the adapter is refreshed as a
     * forward update with no callback. The listener is added in onStart and removed in onStop.
     */
    private FragmentManager.OnBackStackChangedListener mListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            if (getFragmentManager().findFragmentById(R.id.container) == ChatFragment.this) {
                if (mAdapter != null) {
                    mAdapter.update(false, null);
                }
            }
        }
    };
    private String mUser;
    private String mInterlocutor;
    private String mOrder;

    /**
     * Every fragment that passed through onAttach is added here, and none are removed in this
     * class. showCropDialog filters the entries by isAdded.
     */
    private static SoftArrayList<ChatFragment> msAttachedFragments = new SoftArrayList<>();

    /**
     * Plain chat with no order and no ad.
     */
    public static ChatFragment newInstance(String user, String interlocutor) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER, user);
        args.putString(ARG_INTERLOCUTOR, interlocutor);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The ad goes into the Bundle as a JSON string.
     */
    public static ChatFragment newInstanceWithAdv(String user, String interlocutor, Adv adv) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER, user);
        args.putString(ARG_INTERLOCUTOR, interlocutor);
        args.putString(ARG_ADV, Json.toJson(adv));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Order chat; the order id then becomes the subject used for loading, as getSubject returns it
     * in preference to the interlocutor.
     */
    public static ChatFragment newInstance(String user, String interlocutor, String orderId) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER, user);
        args.putString(ARG_INTERLOCUTOR, interlocutor);
        args.putString(ARG_ORDER, orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUser = getArguments().getString(ARG_USER);
            mInterlocutor = getArguments().getString(ARG_INTERLOCUTOR);
            mOrder = getArguments().getString(ARG_ORDER);
            mAdv = Json.fromJson(getArguments().getString(ARG_ADV), Adv.class);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NotificationHelper.getInstance().remove(mUser, mInterlocutor, mOrder);
                    mChat = ChatsManager.get(mUser, mInterlocutor, mOrder);
                    if (mChat == null) {
                        mChat = new Chat(mUser, mInterlocutor, mOrder, App.getInstance().isCustomer() ? 2 : 1);
                    } else {
                        mChat.unlockOld();
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setView();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        photoImageView = (ImageView) rootView.findViewById(R.id.photoImageView);
        messageEditText = (RegularEditText) rootView.findViewById(R.id.messageEditText);
        sendTextView = (TextView) rootView.findViewById(R.id.sendTextView);
        interlocutorImageView = (ImageView) rootView.findViewById(R.id.interlocutorImageView);
        interlocutorTextView = (TextView) rootView.findViewById(R.id.interlocutorTextView);
        subInterlocutorTextView = (TextView) rootView.findViewById(R.id.subInterlocutorTextView);
        interlocutorView = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        setView();
        if (mShowClose) ViewHelper.setToolbar(getActivity(), interlocutorView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registration with the Bus happens here, and unregistration happens in onDetach.
        Bus.instance().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    private Chat mChat;

    /**
     * Runs at most once and needs both the chat and the views. Whichever caller comes second does
     * the work, and mInitialized stops a repeat.
     */
    private void setView() {
        if (mChat == null || messageEditText == null || mInitialized) {
            return;
        } else {
            mInitialized = true;
        }
        messageEditText.setEnabled(true);
        // Asks for fresh interlocutor info. The callback's UI work is posted to the main looper,
        // so it is safe whatever thread delivers it.
        MessageLoader.updateInterlocutorInfo(mChat, new MessageLoader.OnUpdateListener() {
            @Override
            public void onUpdated(final String title, final Collection<String> avatarUrls, final String avatarId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        interlocutorTextView.setText(title);
                        if (!TextUtils.isEmpty(mChat.getSubName())) {
                            subInterlocutorTextView.setText(mChat.getSubName());
                            subInterlocutorTextView.setVisibility(View.VISIBLE);
                        } else {
                            subInterlocutorTextView.setVisibility(View.GONE);
                        }
                        Ideality.id().with(ChatFragment.this).url(avatarUrls).notLoadedImageId(avatarId)
                                .placeholder(R.drawable.user_big).centerCrop().size(mInterlocutorImageSize)
                                .circle().notClear().load(interlocutorImageView);
                    }
                });
            }
        });
        // When avatar URLs are already cached on the chat, the name and avatar are shown at once,
        // before the refresh above answers.
        if (mChat.getInterlocutorAvatarUrls() != null) {
            interlocutorTextView.setText(mChat.getName());
            if (!TextUtils.isEmpty(mChat.getSubName())) {
                subInterlocutorTextView.setText(mChat.getSubName());
                subInterlocutorTextView.setVisibility(View.VISIBLE);
            } else {
                subInterlocutorTextView.setVisibility(View.GONE);
            }
            Ideality.id().with(ChatFragment.this).url(mChat.getInterlocutorAvatarUrls()).notLoadedImageId(mChat.getInterlocutorAvatarId())
                    .placeholder(R.drawable.user_big).centerCrop().size(mInterlocutorImageSize)
                    .circle().load(interlocutorImageView);
        }
        // A toolbar tap opens the interlocutor's shop only for chats of type 2 whose interlocutor
        // id differs from the fixed id compared against.
        View.OnClickListener interlocutorClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChat.getType() == 2 && !Utils.equal(mChat.getInterlocutorId(), "00000000-0000-0000-0000-000000000000")) {
                    getActivity().startActivity(ShopActivity.buildIntent(getActivity(), mChat.getInterlocutorId()));
                }
            }
        };
        interlocutorView.setOnClickListener(interlocutorClick);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // stackFromEnd keeps a short list anchored at the bottom, next to the input field.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        mAdapter = new MessagesAdapter(mChat, this, mIsVisibleToUser);
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the divider item smooth-scrolls to the last item. The scroll is posted
                // so that it runs after the current layout pass.
                if (position == mAdapter.getDividerPosition()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                        }
                    });
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Opens at the divider when the adapter reports one; -1 means there is no divider.
        int position = mAdapter.getDividerPosition();
        if (position != -1) {
            recyclerView.scrollToPosition(position);
        }
        // Each scroll checks whether the first visible message needs older history.
        // mScrollToBottom records whether the last item is visible; with 20 items and last visible
        // 19 it is true, so incoming messages then auto-scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                maybeLoadPrevious(first);

                mScrollToBottom = last >= mAdapter.getItemCount() - 1;
            }
        });
        messageEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled when the text is not blank or an image is attached. The close
                // icon is added here only without an image, because setNewMessageImage draws the
                // preview and close icon when an image is set.
                if (s.toString().trim().isEmpty() && mImageUri == null) {
                    sendTextView.setEnabled(false);
                    messageEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    sendTextView.setEnabled(true);
                    //noinspection deprecation
                    if (mImageUri == null)
                        messageEditText.setCompoundDrawablesWithIntrinsicBounds(
                                null, null, messageEditText.getResources().getDrawable(R.drawable.close_search), null);
                }
            }
        });
        // Tapping the right-hand drawable clears both the text and any attached image.
        ViewHelper.setOnRightDrawableClick(messageEditText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear(view);
            }
        });
        photoImageView.setOnClickListener(this);
        sendTextView.setOnClickListener(this);
    }

    /**
     * Shared between maybeLoadPrevious, which sets them, and onEvent, which clears them. They keep
     * one request per folder in flight.
     */
    private volatile boolean mLoadingInbox;
    private volatile boolean mLoadingOutbox;

    /**
     * Compares the creation time of the message at position with the inbox and outbox bounds from
     * ChatsManager. At or before a bound, it loads older messages (direction 1) for that folder.
     * When both apply, one request without a folder sets both flags. For example, with created
     * 1000, inboxUp 1200 and outboxUp 900, only folder 1 is loaded.
     */
    public void maybeLoadPrevious(int position) {
        if (position == -1) {
            return;
        }

        Message message;
        try {
            // The position can be stale after the adapter changes. If the lookup fails, the list
            // is fully refreshed and nothing is loaded.
            message = mAdapter.getMessage(position);
        } catch (Exception e) {
            mAdapter.notifyDataSetChanged();
            return;
        }

        long inboxUp = ChatsManager.getInboxUp(mUser, getSubject());
        long outboxUp = ChatsManager.getOutboxUp(mUser, getSubject());
        if (!mLoadingInbox && message.getCreated() <= inboxUp && !mLoadingOutbox && message.getCreated() <= outboxUp) {
            MessageLoader.im(mUser).subjectId(getSubject()).direction(1).priority().load();
            mLoadingInbox = true;
            mLoadingOutbox = true;
        } else
        if (!mLoadingInbox && message.getCreated() <= inboxUp) {
            MessageLoader.im(mUser).subjectId(getSubject()).direction(1).folder(1).priority().load();
            mLoadingInbox = true;
        } else
        if (!mLoadingOutbox && message.getCreated() <= outboxUp) {
            MessageLoader.im(mUser).subjectId(getSubject()).direction(1).folder(2).priority().load();
            mLoadingOutbox = true;
        }
    }

    private Uri mImageUri;
    private MessagesAdapter mAdapter;
    private boolean mInitialized;

    /**
     * The keyboard is hidden whenever the fragment pauses.
     */
    public void onPause() {
        super.onPause();
        KeyboardHelper.hideKeyboard(messageEditText);
    }

    /**
     * The image and text are read before clear() resets them. An image is uploaded with optional
     * text, where blank becomes null; text alone is sent directly. Blank text with no image does
     * nothing.
     */
    private void startSend() {
        Uri uri = mImageUri;
        String text = messageEditText.getText().toString().trim();

        clear(messageEditText);

        if (uri != null) {
            if (text.isEmpty()) text = null;
            Message message = addMessage(text, uri);
            mAdapter.uploadImage(uri, message, recyclerView);
        } else if (!text.isEmpty()) {
            Message message = addMessage(text, null);
            mAdapter.sendMessage(message);
        }
    }

    /**
     * Resets the attached image, the field's drawables and its text, and disables send; it matches
     * the idle state onTextChanged produces.
     */
    private void clear(View view) {
        mImageUri = null;
        //noinspection deprecation
        messageEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        messageEditText.getText().clear();
        sendTextView.setEnabled(false);
    }

    /**
     * Builds a message stamped with App.currentTimeMillis and adds the order id when there is one.
     * The ad is attached only to a message without an image, and mAdv is reset after any message,
     * so an ad goes with at most one send. The scroll to the new last item is posted to run after
     * layout.
     */
    private Message addMessage(String text, Uri image) {
        Message message = new Message(mChat.getUserId(), mChat.getInterlocutorId(), App.currentTimeMillis(), text, image);
        if (mOrder != null) message.setOrderId(mOrder);
        if (mAdv != null && image == null) {
            message.setAdvId(mAdv.getId());
            // The ad must carry an image here, because its image id and URLs are copied onto the
            // message.
            message.setImageId(mAdv.getImage().getImageId());
            message.setImageUrls(mAdv.getImage().getImageUrls());
        }
        mAdv = null;
        mAdapter.addMessage(message);

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        });
        return message;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (ViewHelper.isStatusBarTranslucent(getActivity())) {
                mClearedTranslucent = true;
                Activity activity = getActivity();
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
        mAttachedActivityName = context.getClass().getName();
        msAttachedFragments.add(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.instance().unregister(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mClearedTranslucent) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photoImageView:
                ImagePickHelper.getImage(this);
                break;
            case R.id.sendTextView:
                startSend();
                break;
        }
    }

    @Override
    public void onEventMainThread(final MessageEvent event) {
        if (TextUtils.equals(event.getUser(), mUser) &&
                TextUtils.equals(event.getInterlocutor(), mInterlocutor) &&
                TextUtils.equals(event.getOrder(), mOrder)) {
            if (mAdapter != null) {
                mAdapter.update(event.isReverse(), new Runnable() {
                    @Override
                    public void run() {
                        if (!event.isReverse() && mIsVisibleToUser) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mScrollToBottom) {
                                        recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                                    }
                                }
                            });
                        } else if (!event.isReverse()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    int position = mAdapter.getDividerPosition();
                                    if (position != -1) {
                                        recyclerView.smoothScrollToPosition(position);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } else if (event.isUnread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NotificationHelper.getInstance().add(event);
                }
            }).start();
        }
    }

    /**
     * The order id wins over the interlocutor. This subject keys the ChatsManager bounds, loader
     * requests and ChatEvent matching.
     */
    public String getSubject() {
        return mOrder != null ? mOrder : mInterlocutor;
    }

    @Override
    public void onEvent(ChatEvent event) {
        if (TextUtils.equals(event.getUser(), mUser) &&
                TextUtils.equals(event.getSubject(), getSubject()) && event.getDirection() == 1) {
            if (event.getFolder() == 0) {
                mLoadingInbox = mLoadingOutbox = false;
            } else
            if (event.getFolder() == 1) {
                mLoadingInbox = false;
            } else
            if (event.getFolder() == 2) {
                mLoadingOutbox = false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getFragmentManager().addOnBackStackChangedListener(mListener);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageLoader.im(mUser).subjectId(getSubject()).priority().load();
                } catch (Throwable ignored) {
                }
                mHandler.postDelayed(this, DELAY_MILLIS);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        getFragmentManager().removeOnBackStackChangedListener(mListener);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Uri uri = ImagePickHelper.handle(requestCode, resultCode, data);
        if (uri != null) {
            if (PermissionRequest.hasAllPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCropDialog(uri);
            } else {
                PermissionRequest.getPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionRequest.Response() {
                    @Override
                    public void permissionGranted() {
                        showCropDialog(uri);
                    }

                    @Override
                    public void permissionDenied() {

                    }
                });
            }
        }
    }

    private boolean mScrollToBottom = true;
    private boolean mIsVisibleToUser = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;

        if (mAdapter != null) {
            mAdapter.setUserVisibleHint(isVisibleToUser);
        }

        if (!isVisibleToUser) {
            KeyboardHelper.hideKeyboard(messageEditText);
        } else if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showCropDialog(final Uri uri) {
        // The dialog is sized to the display width and shown through this fragment's
        // FragmentManager.
        final CroppingDialog cropImageDialog = CroppingDialog.newInstance(uri, false);
        cropImageDialog.setOnCropImageListener(new CroppingDialog.OnCropImageListener() {

            @Override
            public void onCrop(Bitmap croppedBitmap, RectF croppingRect, Uri savedFile) {
                // The crop listener can outlive this fragment instance. The target is found again
                // among the fragments still attached, by host activity class name, and the last
                // match in the list wins. With no match, the cropped file is dropped.
                ChatFragment chatFragment = null;
                for (ChatFragment f : msAttachedFragments.getList()) {
                    if (f.isAdded() && f.mAttachedActivityName.equals(mAttachedActivityName)) {
                        chatFragment = f;
                    }
                }
                if (chatFragment != null) chatFragment.setNewMessageImage(savedFile);
            }

        }, ViewHelper.getDisplayWidth());
        cropImageDialog.show(getFragmentManager());
    }

    private void setNewMessageImage(Uri uri) {
        // Draws the image as a square preview on the left with the close icon on the right. A null
        // Uri restores the text-only icons, and send is enabled by the same rule as onTextChanged.
        mImageUri = uri;
        try {
            if (mImageUri != null) {
                int size = getResources().getDimensionPixelSize(R.dimen.message_image_preview_size);
                // createScaledBitmap is given size by size, so a non-square image is stretched
                // rather than cropped.
                Bitmap bitmap = Bitmap.createScaledBitmap(IdealityUtils.getBitmapFromUri(mImageUri), size, size, true);
                if (getResources() != null) {
                    //noinspection deprecation
                    messageEditText.setCompoundDrawablesWithIntrinsicBounds(
                            new BitmapDrawable(getResources(), bitmap), null,
                            getResources().getDrawable(R.drawable.close_search), null);
                }
            } else if (!messageEditText.getText().toString().trim().isEmpty()) {
                //noinspection deprecation
                messageEditText.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, getResources().getDrawable(R.drawable.close_search), null);
            } else {
                //noinspection deprecation
                messageEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (!messageEditText.getText().toString().trim().isEmpty() || mImageUri != null) {
                sendTextView.setEnabled(true);
            } else {
                sendTextView.setEnabled(false);
            }
        } catch (Exception e) {
        }
    }

    private boolean mShowClose = true;

    /**
     * Takes effect only if called before onCreateView, which is where the toolbar is installed.
     */
    public void showClose(boolean show) {
        mShowClose = show;
    }

    public static void openChatLink(Context activity, String url) {
        // Tries an in-app screen first; otherwise it opens ACTION_VIEW with this package as the
        // browser application id. When nothing handles the intent, only a warning is logged.
        Tracer.print(url);
        if (!openDeepLink(activity, url)) {
            Uri uri = Uri.parse(url);
            Context context = activity;
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Tracer.w("Activity was not found for intent, " + intent.toString());
            }
        }
    }

    public static boolean openDeepLink(Context activity, String url) {
        // Handles only four fixed hosts, and never for sellers; it returns true only when an
        // activity was started. A "/cn/" prefix shifts segments by one and sets country index 1.
        // For example, "/cn/feed/category/15" gives segments [cn, feed, category, 15], so i is 3,
        // categoryId is 15 and feedCountryNumber is 1.
        Uri uri = Uri.parse(url);
        Tracer.print(Dumper.dump(uri));
        String path = uri.getPath();
        List<String> segments = uri.getPathSegments();
        uri.getQueryParameterNames();
        try {
            // A URL with no host throws here, and the outer catch logs it and returns false.
            if (uri.getHost().equals("web.tobox.ru") || uri.getHost().equals("gartefen.com") || uri.getHost().equals("tobox.ru") || uri.getHost().equals("tobox.hk")) {
                if (App.getInstance().isSeller()) return false;
                boolean fromChina = path.startsWith("/cn/");
                int countryIndex = fromChina ? 1 : 0;
                int offset = fromChina ? 1 : 0;
                if (path.startsWith("/cn/feed/category") || path.startsWith("/feed/category")) {
                    Intent intent = NewMainActivity.buildIntent(App.getInstance(), true);
                    intent.putExtra("isOpenChatLink", true);
                    intent.putExtra("feedCountryNumber", countryIndex);
                    int i = 2 + offset;
                    try {
                        // A non-numeric segment leaves categoryId unset. A missing segment throws
                        // an index exception that reaches the outer catch, which returns false.
                        int categoryId = Integer.parseInt(segments.get(i));
                        intent.putExtra("categoryId", categoryId);
                    } catch (NumberFormatException ignored) {
                    }
                    try {
                        // An absent parameter gives parseInt a null, which throws
                        // NumberFormatException, so the extra is simply skipped.
                        int costFrom = Integer.parseInt(uri.getQueryParameter("costFrom"));
                        intent.putExtra("priceFrom", costFrom);
                    } catch (NumberFormatException ignored) {
                    }
                    try {
                        int costTo = Integer.parseInt(uri.getQueryParameter("costTo"));
                        intent.putExtra("priceTo", costTo);
                    } catch (NumberFormatException ignored) {
                    }
                    intent.putExtra("searchQuery", uri.getQueryParameter("searchText"));
                    activity.startActivity(intent);
                } else if (path.startsWith("/cn/feed/selection") || path.startsWith("/feed/selection")) {
                    // The last path segment is taken as the tag, product id or shop id in these
                    // branches.
                    String tag = Utils.last(segments);
                    activity.startActivity(SelectionActivity.buildIntent(activity, tag));
                } else if (path.startsWith("/cn/product/") || path.startsWith("/product/")) {
                    String productId = Utils.last(segments);
                    activity.startActivity(ProductActivity.buildIntent(activity, productId, false));
                } else if (path.startsWith("/cn/shop/") || path.startsWith("/shop/")) {
                    String shopId = Utils.last(segments);
                    activity.startActivity(ShopActivity.buildIntent(activity, shopId));
                } else if (path.startsWith("/cn/cart/") || path.startsWith("/cart")) {
                    activity.startActivity(CartActivity.buildIntent(activity));
                } else {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            Tracer.e(e);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
