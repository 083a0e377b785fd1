/*
 * Wraps the app's default SharedPreferences in a singleton. init must run with a Context before
 * any static getter or setter is used, because they all use instance directly and would throw
 * NullPointerException otherwise. Each put or remove edits one key and commits.
 */
package com.ixleria.scorecard.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore {

    /**
     * Synchronized so concurrent first calls create one instance. Later calls are ignored, so the
     * first Context passed decides which preferences are used.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }
    }

    private final SharedPreferences prefs;
    private static PrefsStore instance;

    private PrefsStore(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public static int getInt(String key, int defaultValue) {
        return instance.getPreferences().getInt(key, defaultValue);}

    public static long getLong(String key, long defaultValue) {
        return instance.getPreferences().getLong(key, defaultValue);}

    public static String getString(String key, String defaultValue) {
        return instance.getPreferences().getString(key, defaultValue);}

    public static void remove(String key) {
        // commit() writes synchronously on the calling thread. Its success flag is discarded here
        // and in every put method.
        instance.getPreferences().edit().remove(key).commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return instance.getPreferences().getBoolean(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        instance.getPreferences().edit().putInt(key, value).commit();
    }

    public static void putLong(String key, long value) {
        instance.getPreferences().edit().putLong(key, value).commit();
    }

    public static void putString(String key, String value) {
        instance.getPreferences().edit().putString(key, value).commit();

    }

    public static void putBoolean(String key, boolean value) {
        instance.getPreferences().edit().putBoolean(key, value).commit();
    }
}
