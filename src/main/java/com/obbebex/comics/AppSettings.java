package com.obbebex.comics;

import android.content.SharedPreferences;

/**
 * App-wide preferences. ComicsApp assigns preferences before any screen reads them.
 */
public final class AppSettings {
    public static SharedPreferences preferences;

    public static boolean isDoubleColumn() {
        return preferences.getBoolean("key_double_column", false);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
