/*
 * Wraps one private SharedPreferences file with typed getters and setters, used by AppManager and
 * CameraLoader. Each call looks the file up again through the application context, so any context
 * may be passed. Writes use apply, which updates the values in memory at once and saves to disk in
 * the background, so a read straight after a put sees the new value.
 */
package com.miterix.TelescopeBx72.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small typed store on the app's shared preferences; values survive restarts.
 */
public class UserDefaults {

    private static final String PREFS_NAME = "UserDefaults";

    private static SharedPreferences prefs(Context context) {
        // The application context is used whatever context is passed, so this code keeps no
        // reference to an activity.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        // A key stored under another type makes the SharedPreferences getter throw
        // ClassCastException.
        return prefs(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        // apply reports no failure, and the write to disk is not waited for.
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
