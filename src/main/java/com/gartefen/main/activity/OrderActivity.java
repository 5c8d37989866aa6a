package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.gartefen.main.R;
import com.gartefen.main.adapter.SectionsPagerAdapter;
import com.gartefen.main.eventbus.event.UnreadCountEvent;
import com.gartefen.main.eventbus.listener.OnEventMainThreadListener;
import com.gartefen.main.fragment.ChatFragment;
import com.gartefen.main.fragment.OrderFragment;
import com.gartefen.main.model.response.OrderResponse;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.helper.ViewHelper;

/**
 * Order screen with an info tab and a chat tab. The chat tab carries an unread counter fed by
 * UnreadCountEvent.
 */
public class OrderActivity extends AppCompatActivity implements OnEventMainThreadListener<UnreadCountEvent> {

    protected static final String ARG_USER_ID = "userId";
    protected static final String ARG_INTERLOCUTOR_ID = "interlocutorId";
    protected static final String ARG_ORDER_ID = "orderId";
    protected static final String ARG_SHOP_MODE = "shopMode";
    /**
     * Index of the chat tab. It must match the chat wrapper's position in the pager adapter, which
     * is second, so 1.
     */
    private static final int MESSAGES_TAB = 1;
    private String mUserId;
    private String mInterlocutorId;
    private String mOrderId;
    private TabLayout tabLayout;

    public static Intent buildIntent(Context context, String userId, String interlocutorId, String orderId, boolean shopMode) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra(ARG_USER_ID, userId);
        intent.putExtra(ARG_INTERLOCUTOR_ID, interlocutorId);
        intent.putExtra(ARG_ORDER_ID, orderId);
        intent.putExtra(ARG_SHOP_MODE, shopMode);
        return intent;
    }

    /**
     * Picks sides from the viewer's role. In shop mode the shop is the local user and the customer
     * is the interlocutor; otherwise it is the reverse.
     */
    public static Intent buildIntent(Context context, OrderResponse orderResponse, boolean shopMode) {
        Intent intent = new Intent(context, OrderActivity.class);
        String userId, interlocutorId;

        if (!shopMode) {
            userId = orderResponse.getUserId();
            interlocutorId = orderResponse.getShopId();
        } else {
            userId = orderResponse.getShopId();
            interlocutorId = orderResponse.getUserId();
        }

        String orderId = orderResponse.getOrderId();

        intent.putExtra(ARG_USER_ID, userId);
        intent.putExtra(ARG_INTERLOCUTOR_ID, interlocutorId);
        intent.putExtra(ARG_ORDER_ID, orderId);
        intent.putExtra(ARG_SHOP_MODE, shopMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        ViewHelper.setToolbar(this, toolbar);

        tabLayout = ((TabLayout) findViewById(R.id.mainTabLayout));

        mUserId = getIntent().getStringExtra(ARG_USER_ID);
        mInterlocutorId = getIntent().getStringExtra(ARG_INTERLOCUTOR_ID);
        mOrderId = getIntent().getStringExtra(ARG_ORDER_ID);
        boolean shopMode = getIntent().getBooleanExtra(ARG_SHOP_MODE, false);

        //prepare fragments
        ChatFragment chatFragment = ChatFragment.newInstance(mUserId, mInterlocutorId, mOrderId);
        chatFragment.showClose(false);

        SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager(),
                new SectionsPagerAdapter.FragmentWrapper(
                        getString(R.string.info),
                        OrderFragment.newInstance(mOrderId, shopMode)),
                new SectionsPagerAdapter.FragmentWrapper(
                        getString(R.string.title_activity_messages),
                        chatFragment));

        //prepare view pager
        ViewPager viewPager = ((ViewPager) findViewById(R.id.viewPager));
        viewPager.setAdapter(pagerAdapter);

        //attach to tabLayout
        tabLayout.setupWithViewPager(viewPager);

        // Must come after setupWithViewPager, because that call rebuilds the tabs from the adapter
        // and would drop custom views set earlier.
        ViewHelper.setCustomTabView(tabLayout, R.layout.layout_with_counters_tab);
        ViewHelper.enableTransitionAnimation(tabLayout);

        // Registered last, so events never arrive before tabLayout and its counter views exist.
        // Paired with the unregister in onDestroy.
        Bus.instance().register(this);
    }

    private void updateOrderMessageCount(int unreadCount) {
        ViewHelper.updateCounter(MESSAGES_TAB, unreadCount, tabLayout);
    }

    /**
     * Only valid once onCreate has attached the tabs.
     */
    public void openMessages() {
        tabLayout.getTabAt(MESSAGES_TAB).select();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onEventMainThread(UnreadCountEvent event) {
        // Ignores counts for other users or orders. TextUtils.equals treats two nulls as equal, so
        // an event with no order matches an activity opened without one.
        if (TextUtils.equals(event.getUser(), mUserId) && TextUtils.equals(event.getOrder(), mOrderId)) {
            updateOrderMessageCount(event.getUnreadCount());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.instance().unregister(this);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
