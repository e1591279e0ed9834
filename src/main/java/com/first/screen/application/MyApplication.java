/*
 * Keeps the application context in a static field for helpers that have no context of their own,
 * such as ToastUtil, and holds the shared map of activity handlers.
 */
package com.first.screen.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {
    /** Handlers of the living activities, by class name. */
    public static Map<String, WeakReference<Handler>> mHandlers = new HashMap<String, WeakReference<Handler>>();
    /**
     * Null until onCreate runs, so getContext returns null before then.
     */
    private static Context sContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
