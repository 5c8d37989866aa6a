package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.eventbus.event.ChatEvent;
import com.gartefen.main.eventbus.listener.OnEventBackgroundThreadListener;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.ChatsManager;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.server.MessageLoader;

import xyz.truenight.utils.OptimalUpdater;

public class MessagesFragment extends Fragment implements OnEventBackgroundThreadListener<ChatEvent>, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MessagesFragment.class.getSimpleName();
    private static final String ARG_USER = "is_shop";
    private final LoadHelper mLoadHelper = new LoadHelper();
    private FragmentManager.OnBackStackChangedListener mListener = new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {
            if (getFragmentManager().findFragmentById(R.id.container) == MessagesFragment.this) {
                if (mFilterUnread) {
                    mFilterUnread = (ChatsManager.getUnreadCommonChatCount() > 0);
                }
                refresh();
            }
        }
    };
    View chatListContent;
    TabLayout mainTabLayout;
    private String mSingleUser;
    private String mUser;
    private ChatsTabFragment mChatsFragment;
    private boolean mFilterUnread = false;
    private OptimalUpdater mOptimalUpdater;
    private View divider;

    public MessagesFragment() {
    }

    public static MessagesFragment newInstance(String user) {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSingleUser = getArguments().getString(ARG_USER);
        }
        mOptimalUpdater = new OptimalUpdater(300, new Runnable() {
            @Override
            public void run() {
                if (mUser != null && mChatsFragment != null) {
                    mLoadHelper.setMode(LoadHelper.Mode.RESULTS_LOADED);
                    mChatsFragment.update(mUser, mFilterUnread);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_messages, container, false);

        final Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        if (!App.getInstance().isSeller()) {
            ViewHelper.setToolbar(getActivity(), mainToolbar);
        }

        mainToolbar.inflateMenu(R.menu.messages_menu);
        mainToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.filterMenuItem: {
                        MenuItem item = mainToolbar.getMenu().getItem(0);
                        MenuItem filterUnreadChats = item.getSubMenu().getItem(0);
                        boolean enabled = ChatsManager.getUnreadCommonChatCount() > 0;
                        filterUnreadChats.setEnabled(enabled || mFilterUnread);
                        break;
                    }
                    case R.id.filterUnreadChats: {
                        mFilterUnread = !mFilterUnread;
                        menuItem.setTitle(mFilterUnread ? R.string.all_chats : R.string.chats_with_unread_messages);
                        refresh();
                        break;
                    }
                }
                return false;
            }
        });

        chatListContent = rootView.findViewById(R.id.chatListContent);
        mainTabLayout = (TabLayout) rootView.findViewById(R.id.mainTabLayout);
        divider = rootView.findViewById(R.id.divider);
        SwipeRefreshLayout swipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(rootView);
        swipeRefreshLayout.setOnRefreshListener(this);
        mLoadHelper.init(rootView);
        mLoadHelper.setContent(chatListContent);
        mLoadHelper.setProgress(swipeRefreshLayout);
        mLoadHelper.update();

        mLoadHelper.setMode(LoadHelper.Mode.LOADING);

        try {
            mChatsFragment = ChatsTabFragment.newInstance(1);
            getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, mChatsFragment).commitAllowingStateLoss();
            load();
        } catch (Exception e) {
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bus.instance().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    private void load() {
        if (!TextUtils.isEmpty(mSingleUser)) {
            mUser = mSingleUser;
            mainTabLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            mLoadHelper.setMode(LoadHelper.Mode.LOADING);
            update();
        }
    }

    private void refresh() {
        if (mUser != null) {
            mOptimalUpdater.update();
        }
    }

    private void update() {
        if (mUser != null) {
            refresh();
            MessageLoader.c(mUser).load();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getFragmentManager().findFragmentById(R.id.container) == this) {
            refresh();
        }
    }

    @Override
    public void onRefresh() {

        if (mLoadHelper.getMode() == LoadHelper.Mode.RESULTS_LOADED) {
            update();
            mLoadHelper.setMode(LoadHelper.Mode.RESULTS_LOADED);
        } else {
            load();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getFragmentManager().addOnBackStackChangedListener(mListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        getFragmentManager().removeOnBackStackChangedListener(mListener);
    }

    @Override
    public void onEventBackgroundThread(ChatEvent event) {
        if (TextUtils.equals(event.getUser(), mUser)) {
            mLoadHelper.update();
            refresh();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.instance().unregister(this);
    }
}
