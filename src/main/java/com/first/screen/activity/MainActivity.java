/*
 * Shows the shortcut panel as the app's screen, and as a lock screen over the keyguard when
 * started with key_flag 1. On create it puts its handler into MyApplication's shared map under its
 * class name, so other code can post MSG_DOWNLOAD_WALLPAPER to it, and starts ScreenService. On
 * destroy it takes the handler out again. A wallpaper message reads the address from the default
 * preferences and hands the download to the system DownloadManager.
 */
package com.first.screen.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.first.screen.application.MyApplication;
import com.first.screen.service.ScreenService;
import com.first.screen.widget.ShortcutSettingView;

import java.lang.ref.WeakReference;

/**
 * The launcher, and the lock screen that ScreenService starts with key_flag 1 when the screen
 * turns off.
 */
public class MainActivity extends Activity {
    /**
     * Senders must use this exact value; the handler ignores every other message code.
     */
    public static final int MSG_DOWNLOAD_WALLPAPER = 8;

    /**
     * Created while the activity is built on the main thread, so it is bound to the main looper
     * and downloadWallpaper runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DOWNLOAD_WALLPAPER) {
                downloadWallpaper();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("key_flag", 0) == 1) {
            // show the lock screen over the keyguard
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(new ShortcutSettingView(this));
        // Held weakly so the shared map doesn't keep a finished activity alive; a second instance
        // under the same key replaces the first entry.
        MyApplication.mHandlers.put(MainActivity.class.getName(), new WeakReference<Handler>(mHandler));
        startService(new Intent(this, ScreenService.class));
    }

    @Override
    protected void onDestroy() {
        // Removing the entry stops messages from reaching an activity that is being destroyed.
        MyApplication.mHandlers.remove(MainActivity.class.getName());
        super.onDestroy();
    }

    /** Downloads the wallpaper at the address set in pref_key_wallpaper_url into the app's pictures. */
    private void downloadWallpaper() {
        String url = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_key_wallpaper_url", null);
        // With no address saved, nothing is enqueued.
        if (url == null) {
            return;
        }
        // The file is saved as "wallpaper" in the app's external pictures folder; DownloadManager
        // fetches it in the background and broadcasts when it is done.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_PICTURES, "wallpaper");
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }
}
