/*
 * Holds the signed-in user's state in Data under USER: cookies, id, role, GCM id and a LOGGED_IN
 * flag. That flag is recomputed when a cookie is put or when id and role are set. Being logged in
 * means a non-empty user id, at least one cookie and a role other than anonymous. Cookie reads and
 * writes go through one read-write lock. logout clears user-bound storages and Data branches only
 * when the user was logged in. A second logout variant runs on a worker thread and reports to the
 * main thread.
 */
package com.gartefen.main.storage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gartefen.main.model.Role;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.util.helper.MessagingDataBaseHelper;
import com.gartefen.main.util.helper.RequestHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.MessageLoader;

import java.util.HashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.interfaces.Consumer;
import xyz.truenight.utils.log.Log;

public class Credentials {
    private static final String TAG = Credentials.class.getSimpleName();
    private static final ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * The cookies are read under the write lock, so two puts at once cannot each write back a copy
     * without the other's cookie. The holder of a ReentrantReadWriteLock's write lock may take its
     * read lock, which getCookie does.
     */
    public static void putCookie(String key, String value) {
        lock.writeLock().lock();
        HashMap<String, String> map = getCookie();
        map.put(key, value);
        Data.save(map, Path.USER, Path.COOKIES);
        boolean notEmpty = !map.isEmpty();
        lock.writeLock().unlock();
        // Computed after the write lock is released, passing in the emptiness seen under the lock
        // rather than reading the cookies again.
        Data.save(isLoggedIn(notEmpty), Path.USER, Path.LOGGED_IN);
    }

    public static HashMap<String, String> getCookie() {
        lock.readLock().lock();
        HashMap<String, String> cookies = Data.getClone(Path.USER, Path.COOKIES);
        lock.readLock().unlock();
        // A missing entry yields a new empty map, so callers never receive null and putCookie can
        // add to the result directly.
        if (cookies == null) {
            cookies = new HashMap<>();
        }
        return cookies;
    }

    public static String getShopId() {
        return Data.get(Path.SHOP, Path.ID);
    }

    /**
     * The logged-in flag is derived from the arguments rather than read back from Data, and the
     * cookies must already be stored for it to come out true.
     */
    public static void setUserId(String userId, String role) {
        Data.save(userId, Path.USER, Path.ID);
        Data.save(role, Path.USER, Path.ROLE);
        Data.save(isLoggedIn(userId, role), Path.USER, Path.LOGGED_IN);
    }

    public static String getUserId() {
        return Data.get(Path.USER, Path.ID);
    }

    public static String getUserRole() {
        return Utils.safe(Data.<String>get(Path.USER, Path.ROLE), Role.ANONYMOUS.toString());
    }

    public static Watcher<String> getUserRoleWatcher() {
        return new Watcher<>(Path.USER, Path.ROLE);
    }

    /**
     * Returns whether a user was logged in; when not, nothing is cleared. Push unregistration runs
     * first, while the user id and cookies are still stored. The Data branches are removed only
     * after the storages are cleared and MessageLoader is shut down.
     */
    public static boolean logout() {
        boolean wasLoggedIn = isLoggedIn();
        if (wasLoggedIn) {
            RequestHelper.unregisterPushesOnServer();

            LikeStorage.clear();
            FavoritesStorage.clear();
            CartStorage.clear();
            CountersStorage.clear();

            MessageLoader.shutdown();
            MessagingDataBaseHelper.getInstance().resetDb();

            Data.removeAll(Path.USER);
            Data.removeAll(Path.PROFILE);
            Data.removeFull(Path.SHOP);
            Data.removeAll(Path.CART);
            Analytics.loggedOut();
            Log.d(TAG, "logged out");
        }
        return wasLoggedIn;
    }

    /**
     * Runs the blocking logout on a new thread and hands its result to onComplete on the main
     * looper; a null onComplete is skipped.
     */
    public static void logout(final Consumer<Boolean> onComplete) {
        Thread logoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isLogged = logout();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onComplete != null) {
                            onComplete.consume(isLogged);
                        }
                    }
                });
            }
        });
        logoutThread.start();
    }

    /**
     * Takes the id and role as given but still reads the cookies from Data.
     */
    public static boolean isLoggedIn(String userId, String userRole) {
        return !TextUtils.isEmpty(userId)
                && !getCookie().isEmpty()
                && !isAnonymous(userRole);
    }

    public static boolean isLoggedIn(boolean cookieNotEmpty) {
        return !TextUtils.isEmpty(getUserId())
                && cookieNotEmpty
                && !isAnonymous();
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserId())
                && !getCookie().isEmpty()
                && !isAnonymous();
    }

    public static String getGcmId() {
        return Data.get(Path.USER, Path.GCM_ID);
    }

    public static void setGcmId(String gcmId) {
        Data.save(gcmId, Path.USER, Path.GCM_ID);
    }

    public static boolean isModerator() {
        return TextUtils.equals(getUserRole(), Role.MODERATOR.toString());
    }

    public static boolean isSeller() {
        return TextUtils.equals(getUserRole(), Role.SELLER.toString());
    }

    /**
     * TextUtils.equals accepts null, so a null role counts as not anonymous.
     */
    public static boolean isAnonymous(String role) {
        return TextUtils.equals(role, Role.ANONYMOUS.toString());
    }

    public static boolean isAnonymous() {
        return isAnonymous(getUserRole());
    }
}
