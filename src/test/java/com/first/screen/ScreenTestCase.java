/*
 * Base class for Robolectric tests of the screen app. Each test seeds two system settings,
 * launches MainActivity, and creates ScreenService from the first service intent the activity
 * starts. Helpers then feed service intents, actions, broadcasts and preference changes to the
 * app, and run the main looper after each one. The app, activity and service fields are shared by
 * all helpers, so launch must run before deliver, start, slot or icon. Teardown destroys the
 * service only if one was built, and always removes both float windows.
 */
package com.first.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.first.screen.activity.MainActivity;
import com.first.screen.service.ScreenService;
import com.first.screen.util.FloatWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Starts the app as Robolectric, its host here, does: MainActivity, then the ScreenService that it starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestCase {
    protected Application app;
    protected ActivityController<MainActivity> activity;
    protected ServiceController<ScreenService> service;

    @Before
    public void setUpSettings() {
        app = RuntimeEnvironment.getApplication();
        // a device always has these; Robolectric starts without them
        Settings.System.putString(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "0");
        Settings.Global.putString(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, "0");
    }

    @After
    public void tearDown() {
        // The service stays null when a test never calls launch.
        if (service != null) {
            service.destroy();
        }
        FloatWindowManager.removeBigWindow(app);
        FloatWindowManager.removeSmallWindow(app);
    }

    protected void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Peeking leaves this intent queued, so the deliver call below hands the same intent to
        // startCommand once create has run.
        Intent start = shadowOf(app).peekNextStartedService();
        // MainActivity's own start comes before the panel's first query
        assertNull(start.getAction());
        service = Robolectric.buildService(ScreenService.class, start).create();
        deliver();
    }

    /** Hands each intent started since to ScreenService, as Android would, and runs what follows. */
    protected void deliver() {
        Intent intent;
        // Drains the queue, including starts the service makes while handling an earlier intent,
        // until it returns null.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(new ComponentName(app, ScreenService.class), intent.getComponent());
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void start(String action) {
        // Bypasses the queue, so any intents this start triggers stay queued until deliver runs.
        service.withIntent(new Intent(action)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void setPreference(String key, Object value) {
        // Any type other than Boolean goes through the String cast, and commit writes
        // synchronously before the idle.
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected ImageView slot(int id) {
        return (ImageView) activity.get().findViewById(id);
    }

    protected int icon(int id) {
        return shadowOf(slot(id).getDrawable()).getCreatedFromResId();
    }
}
