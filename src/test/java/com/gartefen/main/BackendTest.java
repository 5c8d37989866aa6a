package com.gartefen.main;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.gartefen.main.model.request.authorization.LoginRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.UserIdResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that run the app against the backend stand-in, started once on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected static BackendServer sBackend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (sBackend == null) {
            sBackend = new BackendServer();
            sBackend.start(0);
            System.setProperty("backend.url", sBackend.baseUrl());
        }
    }

    /** -Dlog.all=true shows the app's log (with the stand-in Log and Tracer enabled). */
    @Before
    public void showLog() {
        if (Boolean.getBoolean("log.all")) {
            ShadowLog.stream = System.out;
        }
    }

    /** Runs the main looper until the condition holds: the app's requests run on worker threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + Long.getLong("wait.ms", 60000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the app's own LoginRequest and stores the user as LoginFragment does. */
    public static void signIn(String login, String password) {
        AtomicReference<UserIdResponse> user = new AtomicReference<>();
        AtomicReference<ErrorResponse> error = new AtomicReference<>();
        Corretto.sendAsync(new LoginRequest(login, password), new UiCallback<UserIdResponse>() {
            @Override
            public void onSuccessMainThread(UserIdResponse result) {
                user.set(result);
            }

            @Override
            public void onFailureMainThread(ErrorResponse errorResponse) {
                error.set(errorResponse);
            }
        });
        waitUntil("sign-in", () -> user.get() != null || error.get() != null);
        if (user.get() == null) {
            throw new AssertionError("sign-in refused: " + error.get());
        }
        Credentials.setUserId(user.get().getId(), user.get().getRole());
    }

    /** The text of every shown TextView under the view, one per line. */
    public static String textOf(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
