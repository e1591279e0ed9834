/*
 * Thin wrappers that pass the tag and message straight to android.util.Log.
 */
package com.first.screen.util;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
