/*
 * Wraps the app's default SharedPreferences, the same store the settings screen writes, with typed
 * getters and setters. Writes use apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.belvitia.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings store: the default SharedPreferences, which the settings screen writes too.
 */
public class AppPrefs {

    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * getInt throws ClassCastException if the key holds a value of another type.
     */
    public int getInteger(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInteger(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
