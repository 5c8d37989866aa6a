package com.gartefen.main.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartefen.main.BackendTest;
import com.gartefen.main.R;
import com.gartefen.main.activity.MessagesActivity;
import com.gartefen.main.activity.ModalActivity;
import com.gartefen.main.activity.NewMainActivity;
import com.gartefen.main.activity.ShopActivity;
import com.gartefen.main.dialog.CroppingDialog;
import com.gartefen.main.fragment.ChatFragment;
import com.gartefen.main.model.Chat;
import com.gartefen.main.model.Message;
import com.gartefen.main.service.MessageUpdateService;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.ChatsManager;
import com.gartefen.main.util.server.MessageLoader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat list, a chat with a seller, message notifications and push registration. */
public class ChatTest extends BackendTest {

    private static final String BUYER = "79991234567";

    @Test
    public void chatListShowsShopsChatWithUnreadCount() throws Exception {
        String buyer = sBackend.userId(BUYER);
        String text = "Your parcel is ready " + System.nanoTime();
        new Seller("79990000002", "seller123").send("s2", buyer, text);

        signIn(BUYER, "buyer123");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        menuItem(main, main.getString(R.string.title_activity_messages)).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), started.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(MessagesActivity.class, started).setup().get();
        View screen = list.getWindow().getDecorView();
        waitUntil("the chat with the shop", () -> rowWith(screen, text) != null
                && textOf(rowWith(screen, text)).contains("Гаджет Плюс"));

        long unread = sBackend.messages().stream().filter(m -> m.contains("\"sender\":\"s2\"")
                && m.contains("\"receiver\":\"" + buyer + "\"") && m.contains("\"read\":false")).count();
        assertTrue(unread > 0);
        assertEquals(String.valueOf(unread), textOf(rowWith(screen, text).findViewById(R.id.countView)).trim());
    }

    @Test
    public void chatWithShopSendsReadsRepliesAndMarksThemRead() throws Exception {
        signIn(BUYER, "buyer123");
        String buyer = Credentials.getUserId();
        ShopActivity shop = openChatWithShop("s1", "Модный дом");
        View screen = shop.getWindow().getDecorView();

        String question = "Is the dress in stock? " + System.nanoTime();
        ((TextView) screen.findViewById(R.id.messageEditText)).setText(question);
        screen.findViewById(R.id.sendTextView).performClick();
        waitUntil("the question at the shop", () -> sBackend.messages().stream()
                .anyMatch(m -> m.contains(question) && m.contains("\"receiver\":\"s1\"")));

        String answer = "Yes, size M " + System.nanoTime();
        new Seller("79990000001", "seller123").send("s1", buyer, answer);
        waitAdvancing("the reply in the chat", () -> textOf(screen).contains(answer));
        waitAdvancing("the reply marked read at the shop", () -> sBackend.messages().stream()
                .anyMatch(m -> m.contains(answer) && m.contains("\"read\":true")));
    }

    @Test
    public void chatSendsAPhotoUploadedFirst() throws Exception {
        signIn(BUYER, "buyer123");
        ShopActivity shop = openChatWithShop("s3", null);
        View screen = shop.getWindow().getDecorView();
        // Another shop's chat, opened and closed meanwhile, does not take the photo.
        ShopActivity other = openChatWithShop("s1", null);
        other.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        File photo = new File(shop.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int before = sBackend.messages().size();

        screen.findViewById(R.id.photoImageView).performClick();
        Intent pick = shadowOf(shop).getNextStartedActivityForResult().intent;
        shadowOf(shop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil("the cropping dialog", () -> cropDialog(shop) != null
                && cropDialog(shop).getView().findViewById(R.id.acceptFloatingActionButton).isEnabled());
        cropDialog(shop).getView().findViewById(R.id.acceptFloatingActionButton).performClick();
        TextView field = screen.findViewById(R.id.messageEditText);
        waitUntil("the photo's preview in the message field", () -> field.getCompoundDrawables()[0] != null);
        screen.findViewById(R.id.sendTextView).performClick();
        waitUntil("the photo at the shop", () -> sBackend.messages().size() > before);
        JsonObject sent = JsonParser.parseString(sBackend.messages().get(before)).getAsJsonObject();
        assertEquals("s3", sent.get("receiver").getAsString());
        assertTrue(sent.toString(), sent.has("img") && sent.getAsJsonArray("img_urls").size() > 0);
    }

    @Test
    public void newMessageFoundByPollingBecomesNotificationOpeningTheChat() throws Exception {
        signIn(BUYER, "buyer123");
        String buyer = Credentials.getUserId();
        Robolectric.buildActivity(NewMainActivity.class).setup();
        waitUntil("the push id at the stand-in", () -> Credentials.getGcmId() != null
                && sBackend.pushes(buyer).contains(Credentials.getGcmId()));
        Intent service = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (MessageUpdateService.class.getName().equals(i.getComponent().getClassName())) {
                service = i;
            }
        }
        assertTrue("the polling service is started", service != null);
        MessageUpdateService poller = Robolectric.buildService(MessageUpdateService.class, service).create().get();

        String text = "Order shipped " + System.nanoTime();
        new Seller("79990000003", "seller123").send("s3", buyer, text);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the notification", () -> notification(manager, text) != null);
        poller.onDestroy();

        Intent tap = shadowOf(notification(manager, text).contentIntent).getSavedIntent();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, tap).setup().get();
        Intent chat = shadowOf(main).getNextStartedActivity();
        while (chat != null && !ModalActivity.class.getName().equals(chat.getComponent().getClassName())) {
            chat = shadowOf(main).getNextStartedActivity();
        }
        assertTrue("the chat is opened", chat != null);
        Activity modal = Robolectric.buildActivity(ModalActivity.class, chat).setup().get();
        waitUntil("the message in the chat", () -> textOf(modal.getWindow().getDecorView()).contains(text));

        String push = Credentials.getGcmId();
        Credentials.logout();
        waitUntil("the push id unregistered", () -> !sBackend.pushes(buyer).contains(push));
    }

    @Test
    public void chatPagesBackToOlderMessagesWhenScrolledToTheTop() throws Exception {
        String buyer = newCustomer();
        String text = "History " + System.nanoTime() + " #";
        Seller seller = new Seller("79990000002", "seller123");
        int count = MessageLoader.DEFAULT_LIMIT + 5;
        for (int i = 1; i <= count; i++) {
            seller.send("s2", buyer, text + String.format("%02d", i));
        }

        ShopActivity shop = openChatWithShop("s2", "Гаджет Плюс");
        RecyclerView list = chatFragment(shop).getView().findViewById(R.id.recyclerView);
        waitUntil("the newest page", () -> textOf(list).contains(text + count)
                && ChatsManager.get(buyer, "s2", null).size() == MessageLoader.DEFAULT_LIMIT);
        assertTrue(textOf(list), !textOf(list).contains(text + "01"));

        waitUntil("the older messages", () -> {
            list.scrollToPosition(0);
            return textOf(list).contains(text + "01");
        });
        assertEquals(count, ChatsManager.get(buyer, "s2", null).getMessageList().stream()
                .filter(m -> String.valueOf(m.getText()).startsWith(text)).count());
    }

    private static ChatFragment chatFragment(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment && f.getView() != null) {
                return (ChatFragment) f;
            }
        }
        throw new AssertionError("no chat");
    }

    @Test
    public void chatsManagerCountsUnreadFiltersTheListAndKeepsPagingBounds() {
        String me = "u-rules-" + System.nanoTime();
        Chat plain = new Chat(me, "s1", Chat.TYPE_WITH_SHOP, message("s1", me, 1000, Message.STATUS_NEW));
        plain.add(message(me, "s1", 2000, Message.STATUS_SENT));
        plain.add(message("s1", me, 3000, Message.STATUS_NEW));
        Message aboutOrder = message("s2", me, 4000, Message.STATUS_READ);
        aboutOrder.setOrderId("o-rules");
        Chat order = new Chat(me, "s2", Chat.TYPE_WITH_SHOP, aboutOrder);

        assertEquals(2, ChatsManager.getUnreadCount(plain.getId()));
        assertEquals(0, ChatsManager.getUnreadCount(order.getId()));
        assertEquals(Collections.singletonMap("s1", 2), ChatsManager.getUnreadCounters(me));
        assertEquals(1, ChatsManager.getUnreadMessages(plain.getId(), 1000).size());
        assertEquals(Arrays.asList(1000L, 3000L, 2000L, 2000L, 4000L), Arrays.asList(
                ChatsManager.getInboxUp(me, "s1"), ChatsManager.getInboxDown(me, "s1"),
                ChatsManager.getOutboxUp(me, "s1"), ChatsManager.getOutboxDown(me, "s1"),
                ChatsManager.getInboxDown(me, "o-rules")));
        assertEquals(0L, ChatsManager.getOutboxDown(me, "o-rules"));

        assertEquals(Arrays.asList(order.getId(), plain.getId()), chatIds(ChatsManager.getCursor(0, me)));
        assertEquals(Arrays.asList(plain.getId()), chatIds(ChatsManager.getCursor(ChatsManager.TYPE_COMMON, me)));
        assertEquals(Arrays.asList(order.getId()), chatIds(ChatsManager.getCursor(ChatsManager.TYPE_ORDER, me)));
        assertEquals(Arrays.asList(plain.getId()), chatIds(ChatsManager.getCursor(
                ChatsManager.TYPE_COMMON | ChatsManager.TYPE_ORDER | ChatsManager.TYPE_UNREAD, me)));
    }

    @Test
    public void savingAStaleCopyOfAChatKeepsItsUnlockAndDeliversLaterMessages() {
        String me = "u-lock-" + System.nanoTime();
        Chat chat = new Chat(me, "s1", Chat.TYPE_WITH_SHOP, message("s1", me, 1000, Message.STATUS_NEW));
        chat.lock();
        Chat stale = ChatsManager.get(me, "s1", null);
        assertTrue(stale.isLocked());
        chat.unlock();
        stale.setLastMessageRead(1000);
        ChatsManager.update(stale);

        Chat stored = ChatsManager.get(me, "s1", null);
        assertFalse(stored.isLocked());
        assertEquals(1000, stored.getLastMessageRead());
        stored.add(message("s1", me, 2000, Message.STATUS_NEW));
        assertEquals(2, ChatsManager.getUnreadCount(stored.getId()));
    }

    private static Message message(String sender, String receiver, long created, int status) {
        Message message = new Message(sender, receiver, created, "text " + created, null);
        message.setStatus(status);
        return message;
    }

    private static List<Integer> chatIds(Cursor cursor) {
        List<Integer> ids = new ArrayList<>();
        try {
            for (int i = 0; cursor.moveToPosition(i); i++) {
                ids.add(new Chat.Holder(cursor).getId());
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private static Notification notification(NotificationManager manager, String text) {
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (text.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT, ""))) {
                return n;
            }
        }
        return null;
    }

    /** Opens the shop page, then its chat through the "message" button. */
    private static ShopActivity openChatWithShop(String shopId, String shopName) {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, ShopActivity.buildIntent(
                RuntimeEnvironment.getApplication(), shopId)).setup().get();
        View screen = shop.getWindow().getDecorView();
        waitUntil("the shop page", () -> shop.findViewById(R.id.message).hasOnClickListeners()
                && (shopName == null || textOf(screen).contains(shopName)));
        shop.findViewById(R.id.message).performClick();
        waitUntil("the chat", () -> screen.findViewById(R.id.messageEditText) != null
                && screen.findViewById(R.id.messageEditText).isEnabled());
        return shop;
    }

    /** The chat list row that shows the text. */
    private static View rowWith(View screen, String text) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static DialogFragment cropDialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CroppingDialog && f.getView() != null) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /** As waitUntil, moving the app's clock on so its delayed polls run. */
    private static void waitAdvancing(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    private static View menuItem(Activity activity, String title) {
        ViewGroup menu = activity.findViewById(R.id.menuItemList);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            TextView titleView = item.findViewById(R.id.titleTextView);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** A seller signed in to the stand-in through its own API, outside the app. */
    private static final class Seller {
        private String mCookie;

        Seller(String phone, String password) throws Exception {
            post("/api/beta/auth/anonymous/", "{}");
            post("/api/beta/auth/phone/login/", "{\"phoneNumber\":\"" + phone + "\",\"password\":\"" + password + "\"}");
        }

        JsonObject send(String shop, String to, String text) throws Exception {
            JsonObject body = new JsonObject();
            body.addProperty("text", text);
            return post("/api/beta/msg/shop-send/" + shop + "/" + to + "/", body.toString());
        }

        JsonObject post(String path, String json) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(sBackend.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (mCookie != null) {
                c.setRequestProperty("Cookie", mCookie);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            String cookie = c.getHeaderField("Set-Cookie");
            if (cookie != null) {
                mCookie = cookie.split(";")[0];
            }
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(path + " -> " + status + " " + answer, status < 400);
                return answer.isEmpty() || !answer.startsWith("{") ? new JsonObject() : JsonParser.parseString(answer).getAsJsonObject();
            }
        }
    }
}
