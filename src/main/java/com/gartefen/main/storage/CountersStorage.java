/*
 * Integer counters stored in a SharedPreferences file named CountersStorageImpl, one per enum
 * constant and keyed by the constant's name. Instance methods forward to static synchronized ones,
 * which lock on the enum class. Because of that lock, add's read, sum and save cannot interleave
 * with another call made through this enum.
 */
package com.gartefen.main.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartefen.main.App;
import com.gartefen.main.util.library.Storage;

public enum CountersStorage {
    SUBSCRIPTION,
    PRODUCT_COUNT;

    private static final CountersStorageImpl INSTANCE = new CountersStorageImpl();

    private static synchronized void set(CountersStorage variable, int value) {
        String key = variable.toString();
        INSTANCE.saveInt(key, value);
    }

    private static synchronized int get(CountersStorage variable) {
        String key = variable.toString();
        return INSTANCE.getInt(key);
    }

    /**
     * Example: a stored 5 plus a value of 3 saves 8; a negative value lowers the counter.
     */
    private static synchronized void add(CountersStorage variable, int value) {
        String key = variable.toString();
        INSTANCE.saveInt(key, INSTANCE.getInt(key) + value);
    }

    public void set(int value) {
        set(this, value);
    }

    public int get() {
        return get(this);
    }

    public void add(int value) {
        add(this, value);
    }

    public static void clear() {
        INSTANCE.clearAll();
    }

    /**
     * Storage subclass whose simple class name becomes the preferences file name.
     */
    private static class CountersStorageImpl extends Storage {

        @Override
        public SharedPreferences getPrefs() {
            return App.getInstance().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        }
    }
}
