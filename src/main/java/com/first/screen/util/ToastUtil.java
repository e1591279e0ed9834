/*
 * Shows a short toast from a string resource through MyApplication's context, so the application
 * must already be created.
 */
package com.first.screen.util;

import android.widget.Toast;

import com.first.screen.application.MyApplication;

public class ToastUtil {
    public static void showToastForShortDuration(int resId) {
        Toast.makeText(MyApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
