/*
 * Decides on each timer tick whether the drag ball should show. The timer thread only posts, and
 * the window work runs on the main thread. The flags are volatile because the preference listener,
 * hideSmallWindow and the timer can run on different threads. The task must also be registered as
 * a preference listener for the enable flag to follow later changes.
 */
package com.first.screen.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.first.screen.util.FloatWindowManager;
import com.first.screen.util.StorageUtil;

import java.util.TimerTask;

/**
 * Run by a timer: keeps the drag ball shown while it is enabled and not hidden, and no other
 * float window shows; removes it otherwise.
 */
public class RefreshTimerTask extends TimerTask implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Context mContext = null;
    // windows may only be touched on the main thread, not on the timer's
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mIsDragBallEnabled = true;
    private volatile boolean mIsSmallWindowHidden = false;

    public RefreshTimerTask(Context context) {
        mContext = context;
        // Needs StorageUtil.initDB to have run first; otherwise the preferences field is still
        // null.
        mIsDragBallEnabled = StorageUtil.getDB("key_dragball_enable", true);
    }

    public void hideSmallWindow(boolean hide) {
        mIsSmallWindowHidden = hide;
    }

    @Override
    public void run() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mIsDragBallEnabled || mIsSmallWindowHidden) {
                    FloatWindowManager.removeSmallWindow(mContext);
                } else if (!FloatWindowManager.isWindowShowing()) {
                    FloatWindowManager.createSmallWindow(mContext);
                }
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("key_dragball_enable".equals(key)) {
            // Other keys are ignored. A removed key falls back to true, which shows the ball.
            mIsDragBallEnabled = sharedPreferences.getBoolean(key, true);
        }
    }
}
