/*
 * Static access to the default preferences. initDB must run before getDB, which returns the
 * default when the key is missing.
 */
package com.first.screen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings store: the app's default preferences, which ScreenService listens to as well.
 */
public class StorageUtil {
    private static SharedPreferences sPreferences = null;

    public static void initDB(Context context) {
        sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getDB(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }
}
