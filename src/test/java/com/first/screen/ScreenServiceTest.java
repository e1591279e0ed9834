/*
 * Checks ScreenService's intent actions while MainActivity runs. Shortcut actions open their
 * activities. The calculator falls back from the stock package to one set in preferences, and
 * otherwise shows a toast. A device without Bluetooth gets a toast. Screen off starts the lock
 * screen, which follows its setting and the register and unregister actions. The wallpaper
 * download goes through MainActivity's handler. screenOff returns the next activity the app
 * started, so null means no lock screen appeared. assertStarts pairs a service action with the
 * intent action of the activity it must start.
 */
package com.first.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.first.screen.activity.MainActivity;
import com.first.screen.service.ScreenService;
import com.nicescreen.screenlock.FunnyDog.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** ScreenService's actions, with MainActivity running. */
public class ScreenServiceTest extends ScreenTestCase {
    @Before
    public void setUp() {
        launch();
    }

    @Test
    public void actionsOpenTheirActivities() {
        assertStarts(ScreenService.ACTION_CLOCK_SETTING, AlarmClock.ACTION_SET_ALARM);
        assertStarts(ScreenService.ACTION_CAMERA, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        assertStarts(ScreenService.ACTION_DIAL, Intent.ACTION_DIAL);
        // The calculator is started by component in the stock package rather than by an action.
        start(ScreenService.ACTION_CACULATOR);
        assertEquals("com.android.calculator2", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void calculatorFallsBackToSettingThenToast() {
        // With activity checks on, an intent that doesn't resolve can't start, so the stock
        // calculator is missing and, with no package set, the service shows a toast.
        shadowOf(app).checkActivities(true);
        start(ScreenService.ACTION_CACULATOR);
        assertEquals(app.getString(R.string.there_is_no_caculator), ShadowToast.getTextOfLatestToast());
        // Naming this app's own package as the calculator starts its launcher activity,
        // MainActivity.
        setPreference("pref_key_system_caculator", app.getPackageName());
        start(ScreenService.ACTION_CACULATOR);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bluetoothToggleWithoutAdapterToasts() {
        // With no adapter, the service shows a toast instead of toggling anything.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        start(ScreenService.ACTION_BLUETOOTH_TOGGLE);
        assertEquals(app.getString(R.string.there_is_no_bluetooth), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenOffShowsLockScreenOverKeyguard() {
        // Screen off starts MainActivity with key_flag 1, and building it from that intent adds
        // FLAG_SHOW_WHEN_LOCKED to its window.
        Intent lock = screenOff();
        assertEquals(MainActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(1, lock.getIntExtra("key_flag", 0));
        MainActivity lockScreen = Robolectric.buildActivity(MainActivity.class, lock).setup().get();
        assertNotEquals(0, lockScreen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Test
    public void lockScreenFollowsSettingAndActions() {
        // With the setting off, screen off starts nothing.
        setPreference("key_lockscreen_enable", false);
        assertNull(screenOff());
        // registering again needs the setting on
        start(ScreenService.ACTION_REGISTER_SCREEN_RECEIVER);
        assertNull(screenOff());
        setPreference("key_lockscreen_enable", true);
        assertNotNull(screenOff());
        // Unregistering takes effect even with the setting on, and registering again brings the
        // lock screen back.
        start(ScreenService.ACTION_UNREGISTER_SCREEN_RECEIVER);
        assertNull(screenOff());
        start(ScreenService.ACTION_REGISTER_SCREEN_RECEIVER);
        assertNotNull(screenOff());
        // the service's end gives the system lock back
        KeyguardManager.KeyguardLock keyguard = ReflectionHelpers.getField(service.get(), "mKeyguardLock");
        // While registered, the service keeps the system keyguard disabled.
        assertFalse(shadowOf(keyguard).isEnabled());
        service.destroy();
        service = null;
        assertTrue(shadowOf(keyguard).isEnabled());
    }

    @Test
    public void wallpaperDownloadsThroughMainActivity() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // no address set, nothing to download
        start(ScreenService.ACTION_DOWNLOAD_SCREEN_WALLPAPER);
        assertEquals(0, downloads.getRequestCount());
        // The request is only recorded by the download shadow; nothing is fetched.
        setPreference("pref_key_wallpaper_url", "http://localhost/wallpaper.jpg");
        start(ScreenService.ACTION_DOWNLOAD_SCREEN_WALLPAPER);
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse("http://localhost/wallpaper.jpg"), shadowOf(request).getUri());
        Uri saved = shadowOf(request).getDestination();
        // The file sits directly in the app's external pictures folder.
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), new File(saved.getPath()).getParent());
        // the service's receiver logs where the finished download was saved
        send(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ScreenService");
        // The last ScreenService log line equals the destination URI of the request made above.
        assertEquals(saved.toString(), logs.get(logs.size() - 1).msg);
    }

    private Intent screenOff() {
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        // Null when screen off started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertStarts(String action, String activityAction) {
        start(action);
        assertEquals(activityAction, shadowOf(app).getNextStartedActivity().getAction());
    }
}
