/*
 * Holds the app's one SharedPreferences file, named "teacher_ai", plus the application context.
 * init must run before getInstance or getContext is used; each getter reads the stored value or
 * the default given, and each put writes with apply.
 */
package com.sybelia.model_lib.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store. The Application calls init(Context) before any screen runs;
 * getInstance() then takes no context.
 */
public class PreferencesManager {
    private static final String NAME = "teacher_ai";
    /**
     * null until init runs; getInstance hands back that null, so an early caller fails with a
     * NullPointerException on first use.
     */
    private static PreferencesManager instance;
    private static Context appContext;
    private final SharedPreferences sp;

    private PreferencesManager(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Calling init again replaces both the context and the instance.
     */
    public static synchronized void init(Context context) {
        // The application context is kept, not the caller's, so no Activity is held by this static
        // field.
        appContext = context.getApplicationContext();
        instance = new PreferencesManager(appContext);
    }

    public static PreferencesManager getInstance() {
        return instance;
    }

    /** The context given to init, for helpers that take none (Util.getVersionName). */
    static Context getContext() {
        return appContext;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but later reads through this instance see the
        // new value at once.
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
