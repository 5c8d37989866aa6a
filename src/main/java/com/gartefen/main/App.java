/*
 * Base application class shared by the builds. On startup it sets up logging, fonts, the
 * first-launch date, a once-per-second tick thread, reactive watchers and event-bus registration.
 * Static helpers give the rest of the app the instance, the top activity, fonts, a clock shifted
 * by a stored offset, and build facts read from BuildConfig. Tick listeners sit weakly in one
 * synchronized list, and the tick thread walks a snapshot of it. One static pending action links
 * startAuthorization to either authorizationComplete (customer builds) or a profile watcher
 * (seller builds).
 */
package com.gartefen.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.gartefen.main.activity.AuthActivity;
import com.gartefen.main.activity.SetPhoneActivity;
import com.gartefen.main.eventbus.event.ChatEvent;
import com.gartefen.main.eventbus.event.MessageEvent;
import com.gartefen.main.eventbus.listener.OnEventBackgroundThreadListener;
import com.gartefen.main.model.DeviceInfo;
import com.gartefen.main.model.WeakEqualReference;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.util.helper.CrashlyticsHelper;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.NotificationHelper;
import com.gartefen.main.util.helper.PrintUncaughtExceptionHandler;
import com.gartefen.main.util.helper.RequestHelper;
import com.gartefen.main.util.helper.SignatureHashHelper;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.StaticWatchers;
import com.gartefen.main.util.reactive.Watcher;

import de.greenrobot.event.NoSubscriberEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import xyz.truenight.utils.BaseApplication;
import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.DumpReceiver;
import xyz.truenight.utils.log.Dumper;
import xyz.truenight.utils.log.Log;
import xyz.truenight.utils.log.Profiler;
import xyz.truenight.utils.log.Tracer;

/**
 * Listens for NoSubscriberEvent so that unread chat messages nobody subscribed to can still become
 * notifications; subclasses supply the main-screen and chat intents.
 */
public abstract class App extends BaseApplication implements OnEventBackgroundThreadListener<NoSubscriberEvent> {

    /**
     * Request code shared by the AuthActivity and SetPhoneActivity launches in startAuthorization,
     * so result handlers see the same code for both.
     */
    public static final int PENDING_ACTION = 1001;
    public static final int REQUEST_INTEREST = 1002;

    @NonNull
    private static final Backend DEBUG_BACKEND = Backend.PRODUCTION;
    @NonNull
    public static final Backend BACKEND = Backend.PRODUCTION;
    private static final String TAG = App.class.getSimpleName();
    private static final long startTime = SystemClock.elapsedRealtime();
    /**
     * Weak references, so a listener reachable only from here is collected and then dropped on a
     * later pass; synchronized because the tick thread removes entries while other callers may add
     * or remove.
     */
    private static final List<WeakReference<OnTickListener>> msOnTickListenerList =
            Collections.synchronizedList(new ArrayList<WeakReference<OnTickListener>>());
    /**
     * Pause in milliseconds between passes; the listener work in a pass adds to the real period.
     */
    private static final long TICK_TIME = 1000;
    private static long msTimeDifference = 0;

    private static Typeface msTypefaceRegular;
    private static Typeface msTypefaceLight;
    private static Typeface msTypefaceCurrency;
    /**
     * Single slot shared by startAuthorization, its profile watcher and authorizationComplete; a
     * new call overwrites any action still waiting.
     */
    private static Runnable msPendingAction;

    static {
        Log.d(TAG, "app creation");
    }

    public static App getInstance() {
        return (App) BaseApplication.getInstance();
    }

    public static Activity getTopActivity() {
        return getInstance().topActivity();
    }

    public static Resources getAppResources() {
        return getInstance().getResources();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging is set up first so the build-info trace and every later step use it; Log and
        // Tracer print only in debug builds.
        initLog();
        Tracer.print(getBuildInfo());

        msTypefaceLight = Typeface.createFromAsset(getAssets(), "font/roboto_light.otf");
        msTypefaceRegular = Typeface.createFromAsset(getAssets(), "font/roboto_regular.otf");
        msTypefaceCurrency = Typeface.createFromAsset(getAssets(), "font/DroidSans.otf");

        saveStartDate();

        startTicks();

        Reactive.watch(StaticWatchers.WATCHERS);

        Bus.eventing().register(this);

        CrashlyticsHelper.init(this);

        if (isDebug()) {
            Thread.setDefaultUncaughtExceptionHandler(new PrintUncaughtExceptionHandler());
        }
    }

    /**
     * Writes today's date under Path.DATE only when nothing is stored there, so the first launch's
     * date survives later starts.
     */
    public void saveStartDate() {
        if (Data.get(Path.DATE) == null) {
            Calendar calendar = new GregorianCalendar();
            // Calendar.MONTH is zero-based (January is 0) and is passed as is; any shift to a
            // calendar month is left to formatDateISO.
            Data.save(FormatHelper.formatDateISO(calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.YEAR)), Path.DATE);
        }
    }

    /**
     * Starts a background thread that, about once a second, hands every live listener the same
     * timestamp; each call starts another such thread.
     */
    public void startTicks() {
        Thread thread = new Thread(
                new Runnable() {

                    public void run() {
                        while (!Thread.interrupted()) {
                            long currentTimeMillis = currentTimeMillis();

                            // Works on a copy because the loop removes entries from the shared
                            // list; addAll reads it through the synchronized list's toArray, so
                            // the snapshot is taken under its lock.
                            List<WeakReference<OnTickListener>> tickList = new ArrayList<>();
                            tickList.addAll(msOnTickListenerList);

                            for (WeakReference<OnTickListener> ref : tickList) {
                                OnTickListener listener = Utils.unwrap(ref);
                                // A collected referent or a true isInterrupted removes the entry
                                // silently, with no onCancel call.
                                if (listener == null || listener.isInterrupted(currentTimeMillis)) {
                                    msOnTickListenerList.remove(ref);
                                    continue;
                                }

                                // A true isCancel leads to one final onCancel and then removal; if
                                // onCancel throws, the failure is logged and the entry is still
                                // removed.
                                if (listener.isCancel(currentTimeMillis)) {
                                    try {
                                        listener.onCancel(currentTimeMillis);
                                    } catch (Exception e) {
                                        Log.w(TAG, "something wrong in listener");
                                    }
                                    msOnTickListenerList.remove(ref);
                                    continue;
                                }

                                // If onTick throws, the exception is logged and the listener stays
                                // registered for the next pass.
                                try {
                                    listener.onTick(currentTimeMillis);
                                } catch (Exception e) {
                                    Log.w(TAG, "something wrong in listener");
                                }
                            }

                            try {
                                Thread.sleep(TICK_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );

        thread.setDaemon(true);
        thread.start();
    }

    private void initLog() {
        Log.set(Log.LogSet.getFullLogSet(this, "tobox_log"));

        Log.setEnable(isDebug());
        Tracer.setEnable(isDebug());
        Tracer.setDumper(Json.class);

        Profiler.setStartTime(startTime);

        DumpReceiver.get(this).register();
    }

    @NonNull
    private String getBuildInfo() {
        String[] fingerprint = SignatureHashHelper.getSignatureFingerprintSha(this);

        String buildInfo = String.format(
                "\napp = \"%s%s\"" +
                        "\nversion = %s" +
                        "\nsigning key = \"%s\"" +
                        "\nkeyHash = %s" +
                        "\nUser id = %s" +
                        "\nrole = %s" +
                        "\ndeviceId = %s" +
                        "\nscreenInfo: %s",
                getAppType(), (isDebug() ? " debug" : ""),
                getBuild(),
                getSigningKeyName(fingerprint),
                Dumper.dump((Object) fingerprint),
                Credentials.getUserId(),
                Credentials.getUserRole(),
                DeviceInfo.getDeviceId(),
                DeviceInfo.getScreenInfo());

        if (isDebug()) {
            buildInfo += "\ntoken = " + Credentials.getCookie().values();
        }

        return buildInfo;
    }

    /**
     * Looks up fingerprint[0] in the fixed list and returns the name at the same index, or
     * "unknown" when none matches; an empty array would throw ArrayIndexOutOfBoundsException.
     */
    private String getSigningKeyName(String[] fingerprint) {
        String signingKeyName = "unknown";
        String[] fingers = {
                "88FD06AA52E81B6E4EA5AB9A5E04213DDB3AFC52",
                "060ED092EC40FDA221EDDC57584558B666566562",
                "148F427EB2263A89D22EF0BF534A73B202C063FF",
                "1575458A9D3208A56E2DF8B4C0066C42866C75F6"
        };
        String[] finNames = {
                "Customer debug",
                "Customer",
                "Seller debug",
                "Seller"
        };

        for (int i = 0; i < fingers.length; i++) {
            if (fingers[i].equals(fingerprint[0])) {
                signingKeyName = finNames[i];
                break;
            }
        }

        return signingKeyName;
    }

    /**
     * Runs pendingAction once the user may proceed: at once for a logged-in non-seller build,
     * otherwise after login or, in seller builds, once the profile shows a confirmed phone.
     */
    public static void startAuthorization(Activity context, Runnable pendingAction) {
        // Not logged in: open the auth screen and keep the action for authorizationComplete or, in
        // seller builds, for the profile watcher.
        if (!Credentials.isLoggedIn()) {
            context.startActivityForResult(AuthActivity.buildIntent(context), PENDING_ACTION);
            msPendingAction = pendingAction;
        } else if (!App.getInstance().isSeller()) {
            pendingAction.run();
            msPendingAction = null;
        } else {
            msPendingAction = pendingAction;
        }

        // Seller builds watch the stored profile whether or not the user is logged in; the watcher
        // is released only once the phone is confirmed.
        if (App.getInstance().isSeller()) {
            new Watcher<ProfileResponse>(Path.PROFILE) {
                @Override
                public void onData(@NonNull ProfileResponse data) {
                    if (data.getConfirmedAccounts().isPhone()) {
                        if (msPendingAction != null) {
                            msPendingAction.run();
                            msPendingAction = null;
                        }
                        release();
                    } else if (!(getTopActivity() != null &&
                            Utils.equal(getTopActivity().getClass(), SetPhoneActivity.class))) {
                        context.startActivityForResult(SetPhoneActivity.buildIntent(context), PENDING_ACTION);
                    }
                }
            }.watch();
        }
    }

    /**
     * Only non-seller builds run the waiting action here; seller builds leave it for the phone
     * check in startAuthorization's watcher.
     */
    public static void authorizationComplete() {
        RequestHelper.onStart();

        if (!App.getInstance().isSeller() && msPendingAction != null) {
            msPendingAction.run();
            msPendingAction = null;
        }

        Analytics.loggedIn();
    }

    // notification
    public void onEventBackgroundThread(ChatEvent event) {
        NotificationHelper.getInstance().apply(event);
    }

    // notification
    @Override
    public void onEventBackgroundThread(NoSubscriberEvent event) {
        // The greenrobot EventBus posts NoSubscriberEvent for an event that had no subscriber;
        // only an unread MessageEvent becomes a notification, and any other event is ignored.
        if (event.originalEvent instanceof MessageEvent) {
            MessageEvent messageEvent = (MessageEvent) event.originalEvent;

            if (messageEvent.isUnread()) {
                NotificationHelper.getInstance().add(messageEvent);
            }
        }
    }

    public static ArrayList<String> testInProgressMode(ArrayList<String> in) {
        if (false) {
            ArrayList<String> images = new ArrayList<>();
            if (in != null) {
                for (String image : in) {
                    images.add("zsdfsdf");
                }
            }
            return images;
        }

        return in;
    }

    //chat
    public abstract Intent getChatIntent(Context context, MessageEvent event);

    /**
     * Returns its argument so a caller can register and keep the listener in one expression; the
     * caller must hold a strong reference, or the listener is dropped once collected.
     */
    public static OnTickListener addOnTickListener(OnTickListener onTickListener) {
        msOnTickListenerList.add(ref(onTickListener));
        return onTickListener;
    }

    /**
     * Every add and remove wraps the listener in a fresh WeakEqualReference, and List.remove
     * matches entries by equals, so removal depends on that class's equals.
     */
    private static WeakReference<OnTickListener> ref(OnTickListener onTickListener) {
        return new WeakEqualReference<>(onTickListener);
    }

    public static OnTickListener removeOnTickListener(OnTickListener onTickListener) {
        msOnTickListenerList.remove(ref(onTickListener));
        return onTickListener;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + msTimeDifference;
    }

    /**
     * Stores the gap between the given time and the device clock: given 1,000,500 while the device
     * reads 1,000,000, the offset is 500, and later readings run 500 ms ahead.
     */
    public static void setCurrentTimeMillis(long currentTimeMillis) {
        msTimeDifference = currentTimeMillis - System.currentTimeMillis();
    }

    public abstract void startMainActivity();

    /**
     * Loads the font from the given context's assets only if no font is stored yet; synchronized
     * so that two callers of this getter do not both load it.
     */
    public static synchronized Typeface getTypefaceCurrency(Context context) {
        if (msTypefaceCurrency == null) {
            msTypefaceCurrency = Typeface.createFromAsset(context.getAssets(), "font/DroidSans.otf");
        }
        return msTypefaceCurrency;
    }

    public static synchronized Typeface getTypefaceRegular(Context context) {
        if (msTypefaceRegular == null) {
            msTypefaceRegular = Typeface.createFromAsset(context.getAssets(), "font/roboto_regular.otf");
        }
        return msTypefaceRegular;
    }

    public static synchronized Typeface getTypefaceLight(Context context) {
        if (msTypefaceLight == null) {
            msTypefaceLight = Typeface.createFromAsset(context.getAssets(), "font/roboto_light.otf");
        }
        return msTypefaceLight;
    }

    /**
     * With BACKEND set to PRODUCTION and its empty suffix, this gives "android"; STAGE would give
     * "android_debug".
     */
    public String getPlatform() {
        return "android" + BACKEND.getPlatformSuffix();
    }

    /**
     * With the shown BuildConfig, version name 3.0 and code 95 give "3.0.95".
     */
    public String getBuild() {
        return getVersionName() + "." + getVersionCode();
    }

    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public String getAppType() {
        return BuildConfig.APP_NAME;
    }

    public String getAppName() {
        return getString(R.string.app_name) + "_" + BuildConfig.APP_NAME;
    }

    /**
     * Seller and customer builds are told apart only by BuildConfig.APP_NAME; a build with any
     * other name is neither.
     */
    public boolean isSeller() {
        return "Seller".equals(getAppType());
    }

    public boolean isCustomer() {
        return "Customer".equals(getAppType());
    }

    public boolean isGooglePlayVersion() {
        return "release".equals(BuildConfig.BUILD_TYPE);
    }

    /**
     * Flags for starting an activity as the root of a fresh task; CLEAR_TASK together with
     * NEW_TASK drops every activity already in the task.
     */
    public static int clearTop() {
        return Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    }

    /**
     * Contract for the tick thread: each pass asks isInterrupted first, then isCancel, and calls
     * onTick only when both are false, all with the same timestamp.
     */
    public interface OnTickListener {
        void onTick(long currentTimeMillis);

        void onCancel(long currentTimeMillis);

        boolean isCancel(long currentTimeMillis);

        boolean isInterrupted(long currentTimeMillis);
    }

    public enum Backend {
        PRODUCTION("", "https://api-host.example", "/api"),
        WATSON("_watson", "https://api-host.example", "/api"),
        HOLMES("_holmes", "https://api-host.example", "/api"),
        PRE_PRODUCTION("_preprod", "https://api-host.example", "/api"),
        STAGE("_debug", "http://stage-host.example", "/api");

        private String platformSuffix;
        private String host;
        private String hostSuffix;

        Backend(String platformSuffix, String host, String hostSuffix) {
            this.platformSuffix = platformSuffix;
            this.host = host;
            this.hostSuffix = hostSuffix;
        }

        public String getPlatformSuffix() {
            return platformSuffix;
        }

        public String getUrl() {
            return getHost() + hostSuffix;
        }

        /** The given host, or the one in system property "backend.url" (the local stand-in) when set. */
        public String getHost() {
            return System.getProperty("backend.url", host);
        }
    }
}
