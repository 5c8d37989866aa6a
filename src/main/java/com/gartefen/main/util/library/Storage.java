/*
 * Wraps one SharedPreferences file per concrete subclass. It offers typed getters with defaults,
 * setters that write through apply, and JSON storage of objects through Json. Every call fetches
 * the preferences again through getPrefs, so an override of getPrefs changes where all of these
 * methods read and write.
 */
package com.gartefen.main.util.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartefen.main.App;

import java.lang.reflect.Type;

/**
 * Base of the app's SharedPreferences stores. Primitives are stored as they are; objects are
 * stored as JSON strings. Subclasses may pick another preferences file by overriding getPrefs.
 */
public class Storage {

    /**
     * A private preferences file named after the concrete class.
     */
    public SharedPreferences getPrefs() {
        // The file name is the simple class name, so subclasses with the same simple name in
        // different packages share one file.
        return App.getInstance().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return getPrefs().contains(key);
    }

    public void remove(String key) {
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after this sees the change.
        getPrefs().edit().remove(key).apply();
    }

    public void clearAll() {
        getPrefs().edit().clear().apply();
    }

    public boolean getBoolean(String key) {
        // Missing keys read as false; getInt and getLong likewise read missing keys as 0.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type,
        // for example one saved with saveString.
        return getPrefs().getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public void saveLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        // Returns null when the key is absent; getObject relies on this to tell a missing key from
        // a stored value.
        return getPrefs().getString(key, null);
    }

    public void saveString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    public void saveObject(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            // Objects are stored as JSON text under the same key, so getString on that key returns
            // the raw JSON.
            saveString(key, Json.toJson(value));
        }
    }

    public <T> T getObject(String key, Class<T> tClass) {
        return getObject(key, null, tClass);
    }

    /**
     * Returns defValue when nothing is stored under the key.
     */
    public <T> T getObject(String key, T defValue, Class<T> tClass) {
        String json = getString(key);
        if (json == null) {
            return defValue;
        }
        // Gson can return null here, for example when the stored text is "null", and the next line
        // then falls back to defValue.
        T value = Json.fromJson(json, tClass);
        return value != null ? value : defValue;
    }

    public <T> T getObject(String key, Type type) {
        String json = getString(key);
        // Unlike the Class overload, this one has no default and passes on whatever Gson returns.
        return json == null ? null : Json.<T>fromJson(json, type);
    }
}
