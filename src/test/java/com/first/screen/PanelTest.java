/*
 * Exercises the ShortcutSettingView panel as MainActivity shows it. Slot clicks travel to
 * ScreenService, which changes the system setting, and the slot icons follow state broadcasts, an
 * observer and the service's replies. As the tests use them, slot1 is Wi-Fi, slot2 Bluetooth,
 * slot3 rotation, slot4 the ringer, slot5 airplane mode, slot6 the torch, slot7 location and slot8
 * mobile data. lastBroadcast returns the action of the latest intent the app broadcast, which is
 * how the torch-state reply is read.
 */
package com.first.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.first.screen.activity.MainActivity;
import com.first.screen.application.MyApplication;
import com.first.screen.service.ScreenService;
import com.first.screen.util.FlashLight;
import com.first.screen.widget.ShortcutSettingView;
import com.nicescreen.screenlock.FunnyDog.R;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** The panel inside MainActivity, handing its slots to ScreenService. */
public class PanelTest extends ScreenTestCase {
    @Before
    public void setUp() {
        launch();
    }

    @Test
    public void launchShowsPanelAndStartsService() {
        // The activity's content root holds the panel as its first child.
        assertTrue(((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0) instanceof ShortcutSettingView);
        // MainActivity's handler is registered and still reachable through its weak reference.
        assertNotNull(MyApplication.mHandlers.get(MainActivity.class.getName()).get());
        // the panel asked the service for the torch's state, and shows its answer
        assertEquals(R.drawable.shortcut_flashlight_off_light_grey_nocircle, icon(R.id.shortcut_setting_slot6));
        assertEquals(R.drawable.shortcut_rotation_off_light_grey_nocircle, icon(R.id.shortcut_setting_slot3));
    }

    @Test
    public void flashlightSlotTurnsTorchOnAndOff() {
        // The first click turns the torch on, and the icon follows the ON broadcast.
        slot(R.id.shortcut_setting_slot6).performClick();
        deliver();
        assertEquals(R.drawable.shortcut_flashlight_on_nocircle, icon(R.id.shortcut_setting_slot6));
        // Asking the service for the torch's state makes it broadcast the current action again,
        // which is then the latest broadcast.
        start(ScreenService.ACTION_FLASHLIGHT_STATE_QUERY);
        assertEquals(FlashLight.ACTION_FLASHLIHGT_ON, lastBroadcast());

        slot(R.id.shortcut_setting_slot6).performClick();
        deliver();
        assertEquals(R.drawable.shortcut_flashlight_off_light_grey_nocircle, icon(R.id.shortcut_setting_slot6));
        start(ScreenService.ACTION_FLASHLIGHT_STATE_QUERY);
        assertEquals(FlashLight.ACTION_FLASHLIHGT_OFF, lastBroadcast());
    }

    @Test
    public void slotsToggleSettingsBothWays() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The test starts with Wi-Fi enabled and the other four settings off. Round 1 flips Wi-Fi
        // off and the rest on; round 2 flips all five back.
        for (int round = 1; round <= 2; round++) {
            boolean on = round == 1;
            for (int id : new int[] {R.id.shortcut_setting_slot1, R.id.shortcut_setting_slot2, R.id.shortcut_setting_slot3,
                    R.id.shortcut_setting_slot4, R.id.shortcut_setting_slot5}) {
                slot(id).performClick();
            }
            deliver();
            assertEquals(on ? WifiManager.WIFI_STATE_DISABLED : WifiManager.WIFI_STATE_ENABLED, wifi.getWifiState());
            assertEquals(on, bluetooth.isEnabled());
            assertEquals(on ? "1" : "0", Settings.System.getString(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
            assertEquals(on ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
            assertEquals(on ? "1" : "0", Settings.Global.getString(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));
            // the rotation observer and the airplane-mode broadcast bring the icons along
            assertEquals(on ? R.drawable.shortcut_rotation_white_nocircle : R.drawable.shortcut_rotation_off_light_grey_nocircle,
                    icon(R.id.shortcut_setting_slot3));
            assertEquals(on ? R.drawable.shortcut_airplanemode_white_nocircle : R.drawable.shortcut_airplanemode_off_light_grey_nocircle,
                    icon(R.id.shortcut_setting_slot5));
        }
    }

    @Test
    public void pageSlotsOpenSettings() {
        // with no connection, mobile data that can't be switched here opens its settings page
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        slot(R.id.shortcut_setting_slot7).performClick();
        deliver();
        // The location slot opens the location source settings instead of changing anything in
        // place.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        slot(R.id.shortcut_setting_slot8).performClick();
        deliver();
        // With no active network, the data slot opens the data roaming settings.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void longPressOpensSlotSettingsButFlashlightHasNone() {
        // true means the long click was handled; the Wi-Fi slot opens the Wi-Fi settings.
        assertTrue(slot(R.id.shortcut_setting_slot1).performLongClick());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The torch slot doesn't handle long clicks, so nothing starts.
        assertFalse(slot(R.id.shortcut_setting_slot6).performLongClick());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void iconsFollowBroadcasts() {
        // An ENABLING state shows the connecting icon, not the on icon.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        assertEquals(R.drawable.shortcut_wifi_connecting_nocircle, icon(R.id.shortcut_setting_slot1));
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(R.drawable.shortcut_bluetooth_white_nocircle, icon(R.id.shortcut_setting_slot2));
        // Mobile data state comes through the local broadcast manager under the app's own action;
        // sendBroadcastSync delivers it before returning.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.first.screen.ACTION_MOBILE_NETWORK_STATE_CHANGE")
                .putExtra("extra_key_mobile_network_enable", true));
        assertEquals(R.drawable.shortcut_network_on_nocircle, icon(R.id.shortcut_setting_slot8));
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }
}
