/*
 * Acts as a single container activity that shows one modal fragment, chosen by the Modal value in
 * its intent. The builders put that value in as a Serializable extra, plus chat ids or a boolean
 * flag as the screen needs. The public key constants are also reused by NewMainActivity, both to
 * build its own intents and to read incoming ones.
 */
package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.BrowserFragment;
import com.gartefen.main.fragment.ChatFragment;
import com.gartefen.main.fragment.ShopDeliveryFragment;
import com.gartefen.main.fragment.ShopPaymentFragment;
import com.gartefen.main.fragment.SubscriptionsFragment;

/**
 * Just a container for modal fragments
 */
public class ModalActivity extends AppCompatActivity {
    /**
     * Public so other screens can put these extras on intents they build. NewMainActivity reads
     * the chat ids, message text, open-link flag and feed filters with these same keys.
     */
    public static final String ARG_INTERLOCUTOR_ID = "interlocutorId";
    public static final String ARG_USER_ID = "userId";
    public static final String ARG_ORDER_ID = "orderId";
    public static final String AGR_MESSAGE_TEXT = "messageText";
    public static final String ARG_OPEN_CHAT_LINK = "isOpenChatLink";
    public static final String ARG_SEARCH_QUERY = "searchQuery";
    public static final String ARG_CATEGORY_ID = "categoryId";
    public static final String ARG_PRICE_FROM = "priceFrom";
    public static final String ARG_PRICE_TO = "priceTo";
    public static final String ARG_FEED_COUNTRY_NUMBER = "feedCountryNumber";
    /**
     * Private: only this class writes and reads the type and boolean extras.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_BOOLEAN = "boolean";

    /**
     * orderId may be null; NewMainActivity passes null when opening a chat with no order.
     */
    public static Intent buildChatIntent(Context context, String userId, String interlocutorId, String orderId) {
        Intent intent = new Intent(context, ModalActivity.class);
        intent.putExtra(ARG_TYPE, Modal.CHAT);
        intent.putExtra(ARG_USER_ID, userId);
        intent.putExtra(ARG_INTERLOCUTOR_ID, interlocutorId);
        intent.putExtra(ARG_ORDER_ID, orderId);
        return intent;
    }

    public static Intent buildIntent(Context context, Modal type) {
        final Intent intent = new Intent(context, ModalActivity.class);
        intent.putExtra(ARG_TYPE, type);
        return intent;
    }

    /**
     * The boolean is forwarded only to the SHOP_DELIVERY and SHOP_PAYMENT screens. Other types
     * ignore it.
     */
    public static Intent buildIntent(Context context, Modal type, boolean arg) {
        final Intent intent = new Intent(context, ModalActivity.class);
        intent.putExtra(ARG_TYPE, type);
        intent.putExtra(ARG_BOOLEAN, arg);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_layout);
        // An enum is Serializable, so the value comes back by cast. A missing extra gives null,
        // and then nothing is added to the container.
        final Modal type = (Modal) getIntent().getSerializableExtra(ARG_TYPE);
        final String userId = getIntent().getStringExtra(ARG_USER_ID);
        final String interlocutorId = getIntent().getStringExtra(ARG_INTERLOCUTOR_ID);
        final String orderId = getIntent().getStringExtra(ARG_ORDER_ID);
        // Id extras that are absent read as null, and the flag defaults to false.
        final boolean bool = getIntent().getBooleanExtra(ARG_BOOLEAN, false);
        // Each case replaces the container with exactly one fragment.
        if (type != null) switch (type) {
            case CHAT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, ChatFragment.newInstance(userId, interlocutorId, orderId))
                        .commitAllowingStateLoss();
                break;
            // RULES, PRIVACY and AGREEMENT all open a browser fragment with the same offer title,
            // and differ only in the link resource they load.
            case RULES:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, BrowserFragment.newInstance(R.string.offer, R.string.offer_link))
                        .commitAllowingStateLoss();
                break;
            case PRIVACY:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, BrowserFragment.newInstance(R.string.offer, R.string.privacy_link))
                        .commitAllowingStateLoss();
                break;
            case AGREEMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, BrowserFragment.newInstance(R.string.offer, R.string.agreement_link))
                        .commitAllowingStateLoss();
                break;
            case SUBSCRIPTIONS:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, SubscriptionsFragment.newInstance())
                        .commitAllowingStateLoss();
                break;
            // Both shop settings screens receive the boolean passed to buildIntent, or false when
            // the single-argument builder was used.
            case SHOP_DELIVERY:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, ShopDeliveryFragment.newInstance(bool))
                        .commitAllowingStateLoss();
                break;
            case SHOP_PAYMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, ShopPaymentFragment.newInstance(bool))
                        .commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Every constant here has a case in onCreate.
     */
    public enum Modal {
        CHAT,
        RULES,
        PRIVACY,
        AGREEMENT,
        SHOP_DELIVERY,
        SHOP_PAYMENT,
        SUBSCRIPTIONS
    }

}
