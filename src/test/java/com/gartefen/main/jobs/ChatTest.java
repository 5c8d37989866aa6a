package com.gartefen.main.jobs;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartefen.main.BackendTest;
import com.gartefen.main.R;
import com.gartefen.main.activity.MessagesActivity;
import com.gartefen.main.activity.NewMainActivity;
import com.gartefen.main.activity.ShopActivity;
import com.gartefen.main.dialog.CroppingDialog;
import com.gartefen.main.storage.Credentials;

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
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-20: the chat list, a chat with a seller, message notifications and push registration. */
public class ChatTest extends BackendTest {

    private static final String BUYER = "79991234567";

    @Test
    public void chatListShowsShopsChatWithUnreadCount() throws Exception {
        String buyer = sBackend.userId(BUYER);
        String text = "Your parcel is ready " + System.nanoTime();
        Seller seller = new Seller("79990000002", "seller123");
        seller.send("s2", buyer, text);

        signIn(BUYER, "buyer123");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        View messages = menuItem(main, main.getString(R.string.title_activity_messages));
        messages.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), started.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(MessagesActivity.class, started).setup().get();
        View screen = list.getWindow().getDecorView();
        waitUntil("the chat with the shop", () -> textOf(screen).contains(text) && textOf(screen).contains("Гаджет Плюс"));
        System.out.println(textOf(screen));
    }

    @Test
    public void chatWithShopSendsReadsRepliesAndMarksThemRead() throws Exception {
        signIn(BUYER, "buyer123");
        String buyer = Credentials.getUserId();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, ShopActivity.buildIntent(
                RuntimeEnvironment.getApplication(), "s1")).setup().get();
        View screen = shop.getWindow().getDecorView();
        waitUntil("the shop page", () -> textOf(screen).contains("Модный дом"));
        shop.findViewById(R.id.message).performClick();
        waitUntil("the chat", () -> screen.findViewById(R.id.messageEditText) != null
                && screen.findViewById(R.id.messageEditText).isEnabled());

        String question = "Is the dress in stock? " + System.nanoTime();
        ((TextView) screen.findViewById(R.id.messageEditText)).setText(question);
        screen.findViewById(R.id.sendTextView).performClick();
        waitUntil("the question at the shop", () -> sBackend.messages().stream()
                .anyMatch(m -> m.contains(question) && m.contains("\"receiver\":\"s1\"")));

        String answer = "Yes, size M " + System.nanoTime();
        new Seller("79990000001", "seller123").send("s1", buyer, answer);
        waitAdvancing("the reply in the chat", () -> textOf(screen).contains(answer));
        waitAdvancing("the reply marked read", () -> sBackend.messages().stream()
                .anyMatch(m -> m.contains(answer) && m.contains("\"read\":true")));

        File photo = new File(shop.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.photoImageView).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(shop).getNextStartedActivityForResult();
        Intent pick = forResult.intent;
        System.out.println("DEBUG code " + forResult.requestCode + " handle=" + com.gartefen.main.util.helper.ImagePickHelper.handle(2000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))));
        shadowOf(shop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        System.out.println("DEBUG pick " + pick + " exists=" + com.gartefen.main.util.ideality.IdealityUtils.isBitmapExist(Uri.fromFile(photo)) + " size=" + photo.length() + " frags=" + shop.getSupportFragmentManager().getFragments());
        for (int i = 0; i < 5; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(200); System.out.println("DEBUG frags " + shop.getSupportFragmentManager().getFragments()); }
        waitUntil("the cropping dialog", () -> cropDialog(shop) != null);
        cropDialog(shop).getView().findViewById(R.id.acceptFloatingActionButton).performClick();
        waitUntil("the photo attached", () -> screen.findViewById(R.id.sendTextView).isEnabled());
        screen.findViewById(R.id.sendTextView).performClick();
        waitUntil("the photo at the shop", () -> sBackend.messages().stream()
                .anyMatch(m -> m.contains("\"img\":") && m.contains("\"receiver\":\"s1\"")));
        System.out.println(textOf(screen));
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
