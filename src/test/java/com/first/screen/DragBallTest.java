/*
 * Drives the drag ball through the real timer. Each test launches, and refresh sleeps past the
 * timer's period and then drains the main looper so the posted window work runs. window finds a
 * shown overlay by class in Robolectric's window manager shadow. touch dispatches a synthetic
 * event and drains the looper. The tests cover drag versus tap, closing the panel by an outside
 * touch or by screen off, hiding the ball while the service stays in the foreground, and the
 * enable setting.
 */
package com.first.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.first.screen.service.ScreenService;
import com.first.screen.widget.ShortcutSettingView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The drag ball that ScreenService's timer keeps shown. */
public class DragBallTest extends ScreenTestCase {
    @Before
    public void setUp() throws InterruptedException {
        launch();
        // Lets the first tick show the ball before each test starts.
        refresh();
    }

    @Test
    public void ballMovesWithFingerAndTapOpensPanel() {
        View ball = window(ImageView.class);
        // Press at 10,10 and move to 110,60: the window moves by 100,50 from 0,0. The release is
        // about 100 px from the press, beyond the slop, so this is a drag and no panel opens.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 110, 60);
        touch(ball, MotionEvent.ACTION_UP, 110, 60);
        assertEquals(100, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        assertEquals(50, ((WindowManager.LayoutParams) ball.getLayoutParams()).y);
        assertNull(window(ShortcutSettingView.class));

        // Press and release at the same point fall within the slop, so the ball is replaced by the
        // panel.
        touch(ball, MotionEvent.ACTION_DOWN, 110, 60);
        touch(ball, MotionEvent.ACTION_UP, 110, 60);
        assertNull(window(ImageView.class));
        assertNotNull(window(ShortcutSettingView.class));
    }

    @Test
    public void outsideTouchAndScreenOffClosePanelAndBallReturns() throws InterruptedException {
        // Runs the same open-and-close cycle twice, closing the panel first by an outside touch
        // and then by screen off.
        for (boolean screenOff : new boolean[] {false, true}) {
            View ball = window(ImageView.class);
            touch(ball, MotionEvent.ACTION_DOWN, 0, 0);
            touch(ball, MotionEvent.ACTION_UP, 0, 0);
            if (screenOff) {
                send(new Intent(Intent.ACTION_SCREEN_OFF));
            } else {
                touch(window(ShortcutSettingView.class), MotionEvent.ACTION_OUTSIDE, 0, 0);
            }
            assertNull(window(ShortcutSettingView.class));
            // Closing the panel doesn't restore the ball; the next timer tick does.
            refresh();
            assertNotNull(window(ImageView.class));
        }
    }

    @Test
    public void foregroundHidesBallUntilNotificationTapped() throws Exception {
        // In the foreground the ball is gone after the next tick, and the service's notification
        // is marked ongoing.
        start(ScreenService.ACTION_STAY_FOREGROUND_FOR_DRAGBALL);
        refresh();
        assertNull(window(ImageView.class));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);

        // Sending the notification's intent reaches the service, which must leave the foreground
        // and drop its notification; after that, the next tick brings the ball back.
        notification.contentIntent.send();
        deliver();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).getNotificationShouldRemoved());
        refresh();
        assertNotNull(window(ImageView.class));
    }

    @Test
    public void dragBallSettingOffRemovesBall() throws InterruptedException {
        // The change reaches the timer task's preference listener, so the next tick removes the
        // ball.
        setPreference("key_dragball_enable", false);
        refresh();
        assertNull(window(ImageView.class));
    }

    /** Waits for the timer, which runs every 500 ms, and runs what it posted. */
    private void refresh() throws InterruptedException {
        // 1100 ms spans more than two 500 ms periods, so at least one tick has posted its work
        // before the looper is drained.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T window(Class<T> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Returns the first shown view of the type, or null when none is shown.
        for (View view : windows.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private void touch(View view, int action, float x, float y) {
        // Event and down times are zero and there is no offset, so x and y also serve as the raw
        // coordinates the ball's listener reads.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
