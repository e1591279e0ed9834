/*
 * Manages two overlay windows held in static fields, so at most one of each exists in the process
 * and isWindowShowing reports whether either is up. The small window is an image that follows a
 * dragged finger. A touch that ends within the touch slop of where it began counts as a tap and
 * swaps the ball for the big window, a ShortcutSettingView centred on screen. The panel closes
 * itself on an outside touch, but bringing the ball back is left to callers that call
 * createSmallWindow again. All window calls must run on the main thread.
 */
package com.first.screen.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.first.screen.widget.ShortcutSettingView;
import com.nicescreen.screenlock.FunnyDog.R;

/**
 * The floating windows over other apps: the drag ball (small window), and the shortcut panel
 * (big window) that a tap on the ball opens in its place.
 */
public class FloatWindowManager {
    /**
     * Null when not shown; the remove methods check this to skip removeView on a window that isn't
     * there.
     */
    private static ImageView sSmallWindow = null;
    private static ShortcutSettingView sBigWindow = null;

    public static boolean isWindowShowing() {
        return sSmallWindow != null || sBigWindow != null;
    }

    public static void createSmallWindow(final Context context) {
        final WindowManager windowManager = getWindowManager(context);
        // Top-left gravity makes params.x and params.y offsets from the top-left corner, starting
        // at 0,0. The touch listener edits this same object.
        final WindowManager.LayoutParams params = createLayoutParams(Gravity.LEFT | Gravity.TOP, 0);
        // The slop is in pixels for this device's density; movement shorter than it on both axes
        // counts as a tap.
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        sSmallWindow = new ImageView(context);
        sSmallWindow.setImageResource(R.drawable.dragball_normal);
        sSmallWindow.setOnTouchListener(new View.OnTouchListener() {
            // State of the current press, kept across the events of one gesture.
            private float mDownX, mDownY;
            private int mStartX, mStartY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    // Remembers where the window was at the press, so each move adds the finger's
                    // total travel instead of a per-step delta.
                    mStartX = params.x;
                    mStartY = params.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // follow the finger
                    params.x = mStartX + (int) (event.getRawX() - mDownX);
                    params.y = mStartY + (int) (event.getRawY() - mDownY);
                    windowManager.updateViewLayout(v, params);
                    break;
                case MotionEvent.ACTION_UP:
                    // a tap, not a drag, opens the big window
                    if (Math.abs(event.getRawX() - mDownX) < touchSlop
                            && Math.abs(event.getRawY() - mDownY) < touchSlop) {
                        createBigWindow(context);
                    }
                    break;
                default:
                    break;
                }
                // Consuming every event gives the image the whole gesture, including the MOVE and
                // UP events.
                return true;
            }
        });
        windowManager.addView(sSmallWindow, params);
    }

    public static void removeSmallWindow(Context context) {
        if (sSmallWindow != null) {
            getWindowManager(context).removeView(sSmallWindow);
            sSmallWindow = null;
        }
    }

    private static void createBigWindow(final Context context) {
        // The ball goes first, so only the panel is shown.
        removeSmallWindow(context);
        sBigWindow = new ShortcutSettingView(context);
        // a touch outside the panel closes it
        sBigWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // OUTSIDE events arrive only because the panel's params add
                // FLAG_WATCH_OUTSIDE_TOUCH. Returning false for everything else lets the panel's
                // own views handle those touches.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    removeBigWindow(context);
                    return true;
                }
                return false;
            }
        });
        getWindowManager(context).addView(sBigWindow,
                createLayoutParams(Gravity.CENTER, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH));
    }

    public static void removeBigWindow(Context context) {
        if (sBigWindow != null) {
            getWindowManager(context).removeView(sBigWindow);
            sBigWindow = null;
        }
    }

    private static WindowManager getWindowManager(Context context) {
        // Always the application context's manager, so adding and removing reach the same manager
        // whichever context the caller passes in.
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * TYPE_PHONE is deprecated on newer API levels, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private static WindowManager.LayoutParams createLayoutParams(int gravity, int flags) {
        // TYPE_PHONE puts the window above other apps, FLAG_NOT_FOCUSABLE leaves key input to the
        // window underneath, and the caller's flags are OR'd in.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | flags, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }
}
