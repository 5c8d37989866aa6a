package com.gartefen.main;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.request.authorization.EmailRegisterRequest;
import com.gartefen.main.model.request.authorization.LoginRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.UserIdResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.server.UiCallback;

import de.greenrobot.event.EventBus;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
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

    /**
     * ButterKnife's click debouncer re-enables clicks by a post to the main looper; a post left
     * over when the previous test's looper was reset would keep every bound click dropped.
     */
    @Before
    public void enableBoundClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /**
     * Runs the frames still waiting for layout and closes the test's windows, so no popup of this
     * test lays itself out in the next one, and drops the test's subscribers from the app's event
     * bus, which outlives the test's application in this JVM: a stale chat screen would take the
     * next test's message events.
     */
    @After
    public void endTest() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null) {
                windows.removeView(root, true);
            }
        }
        for (String name : new String[]{"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
            Field field = EventBus.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(Bus.eventing())).clear();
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
        UserIdResponse user = send(new LoginRequest(login, password));
        Credentials.setUserId(user.getId(), user.getRole());
    }

    private static int msCustomers;

    /** Registers a new customer through the app's own EmailRegisterRequest, signs it in and gives its id. */
    public static String newCustomer() {
        String email = "customer" + (++msCustomers) + "-" + System.nanoTime() + "@mail.example";
        UserIdResponse user = send(new EmailRegisterRequest("Test Customer", email, "secret12"));
        Credentials.setUserId(user.getId(), user.getRole());
        return user.getId();
    }

    /**
     * Sends a request through the app's Corretto and waits for the answer (null for an empty one);
     * a refusal fails the test.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T send(Request<?> request) {
        Object noBody = new Object();
        AtomicReference<Object> answer = new AtomicReference<>();
        Corretto.sendAsync((Request) request, new UiCallback<Object>() {
            @Override
            public void onSuccessMainThread(Object result) {
                answer.set(result == null ? noBody : result);
            }

            @Override
            public void onFailureMainThread(ErrorResponse errorResponse) {
                answer.set(errorResponse);
            }
        });
        String name = request.getClass().getSimpleName();
        waitUntil(name, () -> answer.get() != null);
        if (answer.get() instanceof ErrorResponse) {
            throw new AssertionError(name + " refused: " + answer.get());
        }
        return answer.get() == noBody ? null : (T) answer.get();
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
