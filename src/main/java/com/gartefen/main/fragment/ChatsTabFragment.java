/*
 * One tab of a chat list. It shows chats from a cursor that ChatsManager builds for a type and a
 * user, and loads more data when the list is scrolled to its end. Callers fill the list with
 * either update method or empty it with clear. Each of these hands the cursor to ChatCursorAdapter
 * on the main looper. Paging is guarded by mLoading: maybeLoadPrevious sets it when it starts a
 * load, and the two Bus event handlers clear it for the current mUserId, so no new load starts
 * while one is outstanding. The fragment listens on Bus from onViewCreated until onDestroy.
 */
package com.gartefen.main.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.R;
import com.gartefen.main.activity.ModalActivity;
import com.gartefen.main.adapter.ChatCursorAdapter;
import com.gartefen.main.eventbus.event.ChatEvent;
import com.gartefen.main.eventbus.event.ChatsLoadedEvent;
import com.gartefen.main.eventbus.listener.OnEventBackgroundThreadListener;
import com.gartefen.main.eventbus.listener.OnEventListener;
import com.gartefen.main.model.Chat;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.ChatsManager;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.server.MessageLoader;

public class ChatsTabFragment extends Fragment implements
        OnEventListener<ChatEvent>,
        OnEventBackgroundThreadListener<ChatsLoadedEvent> {

    private static final String TAG = ChatsTabFragment.class.getSimpleName();

    private static final String ARG_TYPE = "type";
    private static final String ARG_USER = "user_id";

    /**
     * The type is stored in the arguments and also assigned directly. onCreate reads it back from
     * the arguments, so it survives re-creation.
     */
    public static ChatsTabFragment newInstance(int type) {
        ChatsTabFragment fragment = new ChatsTabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.mType = type;
        fragment.setArguments(args);
        return fragment;
    }

    private ChatCursorAdapter mAdapter;
    RecyclerView recyclerView;
    private final LoadHelper mLoadHelper = new LoadHelper();
    /**
     * Type flags passed to ChatsManager, with a default of 0x1 when no type argument is present.
     */
    private int mType = 0x1;
    /**
     * True while a load started by maybeLoadPrevious is outstanding for mUserId.
     */
    private boolean mLoading;
    private String mUserId;

    public ChatsTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_TYPE, 0x1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bus.eventing().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    public void update(String prevUserId, boolean onlyUnread) {
        // 16 is the unread-only flag combined with the chat type
        final Cursor cursor = ChatsManager.getCursor(
                mType | (onlyUnread ? 16 : 0), prevUserId);
        // setMode gets true when the cursor is null or has no rows.
        mLoadHelper.setMode(cursor == null || cursor.getCount() <= 0);
        // Switching to another user clears mLoading so scrolling can start loading for that user.
        // The same user keeps the current state.
        if (!TextUtils.equals(mUserId, prevUserId)) {
            mUserId = prevUserId;
            mLoading = false;
        }
        // If the adapter does not exist yet when this runs, the cursor is closed instead of applied.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.changeCursor(cursor);
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Unlike the other overload, this one stores type as the new mType, so later unread-only
     * updates combine with it. It uses type as given, without adding the unread flag.
     */
    public void update(int type, String userId) {
        mType = type;
        final Cursor cursor = ChatsManager.getCursor(type, userId);
        mLoadHelper.setMode(cursor == null || cursor.getCount() <= 0);
        if (!TextUtils.equals(mUserId, userId)) {
            mUserId = userId;
            mLoading = false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.changeCursor(cursor);
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_messages_tab, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        // The adapter starts with no cursor until an update call posts one. The header is inflated
        // against recyclerView for its layout params but is not attached to it.
        mAdapter = new ChatCursorAdapter(null);
        View header = inflater.inflate(R.layout.recyclerview_header, recyclerView, false);
        header.setBackgroundDrawable(null);
        mAdapter.setHeader(header);
        recyclerView.setAdapter(mAdapter);
        // Every scroll re-checks whether the last visible row is the end of the list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastItemPosition = manager.findLastVisibleItemPosition();
                maybeLoadPrevious(lastItemPosition);
            }
        });
        mAdapter.setOnItemClickListener(new ChatCursorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Chat.Holder data, int position) {
                if (data != null) {
                    startActivity(ModalActivity.buildChatIntent(getActivity(),
                            data.getUserId(), data.getInterlocutorId(), data.getOrderId()));
                }
            }
        });

        // LoadHelper takes the root view and the list as its content before the first update,
        // which uses the mode set by any earlier update call.
        mLoadHelper.init(rootView);
        mLoadHelper.setContent(recyclerView);
        mLoadHelper.update();
        return rootView;
    }

    /**
     * A load starts when the last visible position reaches the final adapter item. For example,
     * with 21 items a last visible position of 20 passes because 20 <= 20, while 19 does not.
     * NO_POSITION, when nothing is visible, never triggers a load.
     */
    public void maybeLoadPrevious(int position) {
        if (position != RecyclerView.NO_POSITION
                && !mLoading
                && mAdapter.getItemCount() - 1 <= position) {
            MessageLoader.c(mUserId).direction(1).load();
            // Setting the flag blocks further scroll events from starting another load until an
            // event handler clears it.
            mLoading = true;
        }
    }

    @Override
    public void onEvent(ChatEvent fail) {
        // Only ChatEvents that carry an error for the current user clear the flag, which lets the
        // next scroll retry.
        if (TextUtils.equals(fail.getUser(), mUserId)
                && fail.getError() != null) {
            mLoading = false;
        }
    }

    @Override
    public void onEventBackgroundThread(ChatsLoadedEvent ev) {
        // When the event is marked last, mLoading stays true, so no more loads start for this user
        // until mUserId changes.
        if (TextUtils.equals(ev.getUser(), mUserId) && !ev.isLast()) {
            mLoading = false;
        }
    }

    /**
     * Posts a null cursor to the adapter on the main looper, emptying the list when the adapter
     * exists.
     */
    public void clear() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.changeCursor(null);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.eventing().unregister(this);
    }
}
