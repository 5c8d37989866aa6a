/*
 * Runs the main screen and also acts as an entry point that turns incoming intents into a deep
 * link, a chat, an order or a filtered feed. onCreate checks App's top activity to decide whether
 * this instance hosts the main fragment or only forwards its intent and finishes. onNewIntent
 * sends later intents through the same openChat path. All extras are read with ModalActivity's key
 * constants, so senders must use those keys. Back presses go first to the fragment in the
 * container.
 */
package com.gartefen.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.dialog.SplashDialog;
import com.gartefen.main.fragment.BaseFragment;
import com.gartefen.main.fragment.ChatFragment;
import com.gartefen.main.fragment.NewFeedFragment;
import com.gartefen.main.fragment.NewMainFragment;
import com.gartefen.main.util.helper.RequestHelper;
import com.gartefen.main.util.helper.TuneAnalytics;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;

import java.util.ArrayList;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Dumper;
import xyz.truenight.utils.log.Log;
import xyz.truenight.utils.log.Tracer;

/**
 * Main Activity of the Application
 */
public class NewMainActivity extends AppCompatActivity {

    public static final String TAG = NewMainActivity.class.getSimpleName();

    public static Intent buildIntent(Context context) {
        return new Intent(context, NewMainActivity.class);
    }

    /**
     * App.clearTop() supplies the flags that are added. They are added only when clearTop is true.
     */
    public static Intent buildIntent(Context context, boolean clearTop) {
        final Intent intent = new Intent(context, NewMainActivity.class);
        if (clearTop) intent.addFlags(App.clearTop());
        return intent;
    }

    /**
     * Puts the chat ids under ModalActivity's keys so that openChat can read them when this
     * activity receives the intent.
     */
    public static Intent buildIntent(Context context, String userId, String interlocutorId, String orderId) {
        final Intent intent = new Intent(context, NewMainActivity.class);
        intent.putExtra(ModalActivity.ARG_USER_ID, userId);
        intent.putExtra(ModalActivity.ARG_INTERLOCUTOR_ID, interlocutorId);
        intent.putExtra(ModalActivity.ARG_ORDER_ID, orderId);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openChat(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache is cleared and RequestHelper.onStart runs only when App reports no top
        // activity when this activity is created.
        if (App.getTopActivity() == null) {
            Data.clearCache();
            Log.i(TAG, "Activity is started");
            RequestHelper.onStart();
        }
        setContentView(R.layout.activity_new_main);
        // True when another activity is on top. This instance then handles the intent through
        // openChat and finishes without building the main screen.
        final boolean forwardOnly = App.getTopActivity() != null && App.getTopActivity().getClass() != NewMainActivity.class;
        // The main screen goes in first, so that a feed link opened by openChat lands on top of it.
        if (!forwardOnly) NewMainFragment.newInstance().replace(this, R.id.container);
        // Returns whether a deep link, chat, order or feed link was opened. That result decides
        // below whether the splash is shown.
        final boolean chatOpened = openChat(getIntent());
        // A forwarding instance finishes right after openChat, so the screen it started stays
        // above the existing activity.
        if (forwardOnly) {
            finish();
        } else {
            // The splash is skipped when openChat already opened something. Update, Play Services,
            // analytics and interest checks run only on the full start path.
            if (!chatOpened) new SplashDialog().show(getSupportFragmentManager());

            RequestHelper.checkUpdates(this);
            if (!RequestHelper.checkPlayServices(this)) Log.w(TAG, "Play Services is NOT installed");
            RequestHelper.startAnalytics();

            RequestHelper.checkInterests(this);
        }

    }

    /**
     * Tries three routes in order and stops at the first that applies. First, a message text with
     * exactly one link that ChatFragment.openDeepLink accepts. Second, a user and interlocutor id
     * pair. Third, an open-chat-link flag, which rebuilds the feed from the filter extras. Returns
     * false when none applies.
     */
    private boolean openChat(Intent intent) {
        Tracer.print(Dumper.dump(intent));

        String messageText = intent.getStringExtra(ModalActivity.AGR_MESSAGE_TEXT);
        if (!Utils.isEmpty(messageText)) {
            final ArrayList<ViewHelper.TextLink> results = ViewHelper.findLinks(messageText);
            // A text with zero links, or with two or more, skips the deep link and falls through
            // to the id checks.
            if (results.size() == 1 && ChatFragment.openDeepLink(NewMainActivity.this, results.get(0).uri)) {
                return true;
            }
        }

        boolean openChatLink;

        final String userId = intent.getStringExtra(ModalActivity.ARG_USER_ID);
        final String interlocutorId = intent.getStringExtra(ModalActivity.ARG_INTERLOCUTOR_ID);
        final String orderId = intent.getStringExtra(ModalActivity.ARG_ORDER_ID);
        // Both ids are required. With only one of them the intent is treated as a possible feed
        // link instead.
        if (userId != null && interlocutorId != null) {
            // With no order id this opens a plain chat in ModalActivity; with one it opens
            // OrderActivity with false as the last argument.
            if (orderId == null) {
                startActivity(ModalActivity.buildChatIntent(NewMainActivity.this, userId, interlocutorId, null));
            } else {
                startActivity(OrderActivity.buildIntent(NewMainActivity.this, userId, interlocutorId, orderId, false));
            }
            openChatLink = true;
        } else {
            // Defaults to false, so an intent without ids or the flag opens nothing and returns
            // false.
            openChatLink = intent.getBooleanExtra(ModalActivity.ARG_OPEN_CHAT_LINK, false);
            if (openChatLink) {
                // Pops the NewFeedFragment back stack entry together with everything above it, and
                // clears the feed data, so the restored feed does not stack on top of an earlier
                // one.
                getSupportFragmentManager().popBackStackImmediate(NewFeedFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Data.removeAll(Path.FEED);

                final String query = intent.getStringExtra(ModalActivity.ARG_SEARCH_QUERY);
                Data.saveToCache(query, Path.FEED_QUERY);

                // -1 is passed when no category extra is present.
                final int categoryId = intent.getIntExtra(ModalActivity.ARG_CATEGORY_ID, -1);

                // Defaults are 0 and 1000000, so a missing bound becomes the full range.
                int priceFrom = intent.getIntExtra(ModalActivity.ARG_PRICE_FROM, 0);
                int priceTo = intent.getIntExtra(ModalActivity.ARG_PRICE_TO, 1000000);

                // priceFrom resets to 0 when it is negative, when priceTo exceeds 1000000, or when
                // the range is inverted. For example, from 500 and to 200 becomes from 0, and to
                // stays 200.
                if (priceFrom < 0 || priceTo > 1000000 || priceTo < priceFrom) priceFrom = 0;
                // This check runs after priceFrom may have been reset. For example, from 100 and
                // to 2000000 ends as 0 to 1000000, and from 2000000 with the default to ends as 0
                // to 1000000.
                if (priceTo > 1000000 || priceTo < priceFrom) priceTo = 1000000;

                Data.saveToCache(priceFrom, Path.FEED_PRICE_FROM);
                Data.saveToCache(priceTo, Path.FEED_PRICE_TO);

                final NewFeedFragment newFeedFragment = NewFeedFragment.newInstanceRestore(categoryId);
                // The fragment is added rather than replaced, so it sits over the main fragment
                // that onCreate placed first.
                newFeedFragment.add(NewMainActivity.this, R.id.container);
            }
        }
        // True for both the chat or order route and the feed-link route.
        return openChatLink;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TuneAnalytics.session(this);
    }

    @Override
    public void onBackPressed() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Default back handling runs only when the container fragment is not a BaseFragment or its
        // onBackPressed returns false.
        if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A cancelled result for request code 1002 finishes this activity. Other codes and
            // other results for 1002 change nothing here.
            case 1002:
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        finish();
                        break;
                }
                break;
        }
    }
}
