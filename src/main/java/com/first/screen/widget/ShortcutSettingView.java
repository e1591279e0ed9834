/*
 * Shows eight shortcut icons that mirror and toggle device settings: Wi-Fi, Bluetooth,
 * auto-rotation, ringer silence, airplane mode, flashlight, GPS and mobile data. Construction
 * inflates the layout, tags each slot image with a function code and hooks the click handlers.
 * Attaching to a window fetches system services, registers a system broadcast receiver, a local
 * broadcast receiver and a rotation settings observer, then paints the icons from current state.
 * Taps ask ScreenService to flip a setting and long presses open the matching system settings
 * page. Detaching unregisters all three listeners and drops the services, so each detach must
 * follow an attach.
 */
package com.first.screen.widget;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.first.screen.service.ScreenService;
import com.first.screen.util.FlashLight;
import com.first.screen.util.LogUtil;
import com.nicescreen.screenlock.FunnyDog.R;

public class ShortcutSettingView extends TableLayout implements
		View.OnClickListener, View.OnLongClickListener {

	private static final String TAG = ShortcutSettingView.class.getSimpleName();
	/**
	 * Function codes stored as view tags by bindSlot; onClick, onLongClick and
	 * getSlotViewByFunction all switch on them, so each value must stay distinct. They start at 1
	 * while mView_Slot starts at 0, so code n lands at index n-1 only because of bindSlot's order.
	 */
	private static final int SLOT_WIFI = 1;
	private static final int SLOT_BLUETOOTH = 2;
	private static final int SLOT_ROTATION = 3;
	private static final int SLOT_NODISTURB = 4;
	private static final int SLOT_AIRPLANE_MODE = 5;
	private static final int SLOT_FLASHLIGHT = 6;
	private static final int SLOT_GPS = 7;
	private static final int SLOT_MOBILE_NETWORK = 8;

	/**
	 * Holds the eight slot images in layout order slot1 to slot8; filled once in init, and outside
	 * init and bindSlot it is searched by tag rather than indexed.
	 */
	private ImageView[] mView_Slot = null;

	/**
	 * Assigned on attach and set to null on detach, so the check methods that use them are meant
	 * to run only while the view is attached.
	 */
	private AudioManager mAudioManager = null;
	private LocationManager mLocationManager = null;
	private ConnectivityManager mConnectivityManager = null;

	/**
	 * Sets the mobile network icon straight from the boolean extra, and a missing extra counts as
	 * off. Because it is registered through LocalBroadcastManager, it hears only broadcasts sent
	 * through that manager inside this process.
	 */
	private BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("com.first.screen.ACTION_MOBILE_NETWORK_STATE_CHANGE")) {
				boolean enable = intent.getBooleanExtra(
						"extra_key_mobile_network_enable", false);
				if (enable) {
					getSlotViewByFunction(SLOT_MOBILE_NETWORK)
							.setImageResource(
									R.drawable.shortcut_network_on_nocircle);
				} else {
					getSlotViewByFunction(SLOT_MOBILE_NETWORK)
							.setImageResource(
									R.drawable.shortcut_network_off_light_grey_nocircle);
				}
			}
		}
	};

	/**
	 * Dispatches on the action. Wi-Fi and Bluetooth take the new state from the intent's extra,
	 * and a missing extra gives -1, which matches no case, so the icon stays as it was. Airplane,
	 * ringer, location and connectivity changes re-read the current state instead. The two
	 * FlashLight actions set the flashlight icon directly.
	 */
	private BroadcastReceiver mShortcutStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				LogUtil.i(TAG, "WifiManager.WIFI_STATE_CHANGED_ACTION");
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						-1);
				checkWifiState(wifistate);
			} else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				LogUtil.i(TAG, "Intent.ACTION_AIRPLANE_MODE_CHANGED");
				checkAirplaneModeState();
			} else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				LogUtil.i(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED");
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				checkBluetoothState(state);
			} else if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				LogUtil.i(TAG, "AudioManager.RINGER_MODE_CHANGED_ACTION");
				checkRingerState();
			}  else if (intent.getAction().equals(FlashLight.ACTION_FLASHLIHGT_ON)) {
				getSlotViewByFunction(SLOT_FLASHLIGHT)
							.setImageResource(R.drawable.shortcut_flashlight_on_nocircle);
			} else if (intent.getAction().equals(FlashLight.ACTION_FLASHLIHGT_OFF)) {
				getSlotViewByFunction(SLOT_FLASHLIGHT)
							.setImageResource(R.drawable.shortcut_flashlight_off_light_grey_nocircle);
			} else if (intent.getAction()
					.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {

				checkLocationState();

			} else if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				checkNetworkState();
			}
		}
	};

	/**
	 * The Handler is bound to the looper of the thread that builds the view, so onChange runs
	 * there; selfChange is ignored and the setting is re-read on every call.
	 */
	private ContentObserver mRotationObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			LogUtil.i(TAG, "Settings.System.ACCELEROMETER_ROTATION changed");
			checkRotationState();
		}
	};

	public ShortcutSettingView(Context context) {
		super(context);
		init();
	}

	/**
	 * Used when inflated from XML; both constructors run init, so the slots and their tags exist
	 * before the view is attached.
	 */
	public ShortcutSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onAttachedToWindow() {
		LogUtil.i(TAG, "onAttachedToWindow");
		super.onAttachedToWindow();

		// Fetched again on each attach because onDetachedFromWindow clears them. checkRingerState,
		// checkLocationState and checkNetworkState dereference them during initShortcutState.
		mAudioManager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		mLocationManager = (LocationManager) getContext().getSystemService(
				Context.LOCATION_SERVICE);
		mConnectivityManager = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Listeners go in before the first read, so a change that lands during the read still
		// produces a later update.
		registerReceiverAndListeners();
		initShortcutState();
	}

	@Override
	protected void onDetachedFromWindow() {
		LogUtil.i(TAG, "onDetachedFromWindow");
		super.onDetachedFromWindow();
		mAudioManager = null;
		mConnectivityManager = null;
		mLocationManager = null;

		// Each unregister matches a registration in registerReceiverAndListeners;
		// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, which is why attach and detach must pair.
		getContext().unregisterReceiver(mShortcutStateReceiver);
		getContext().getContentResolver().unregisterContentObserver(
				mRotationObserver);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
				mLocalReceiver);
	}

	private void init() {
		// Inflates into this TableLayout itself, so every slot id looked up below must exist in
		// the shortcut_settings layout.
		inflate(getContext(), R.layout.shortcut_settings, this);

		mView_Slot = new ImageView[8];
		mView_Slot[0] = (ImageView) findViewById(R.id.shortcut_setting_slot1);
		mView_Slot[1] = (ImageView) findViewById(R.id.shortcut_setting_slot2);
		mView_Slot[2] = (ImageView) findViewById(R.id.shortcut_setting_slot3);
		mView_Slot[3] = (ImageView) findViewById(R.id.shortcut_setting_slot4);
		mView_Slot[4] = (ImageView) findViewById(R.id.shortcut_setting_slot5);
		mView_Slot[5] = (ImageView) findViewById(R.id.shortcut_setting_slot6);
		mView_Slot[6] = (ImageView) findViewById(R.id.shortcut_setting_slot7);
		mView_Slot[7] = (ImageView) findViewById(R.id.shortcut_setting_slot8);

		bindSlot();

		for (ImageView slotView : mView_Slot) {
			slotView.setOnClickListener(this);
			slotView.setOnLongClickListener(this);
		}
	}

	/**
	 * Assigns function codes by position: slot1 Wi-Fi, slot2 Bluetooth, on through slot8 mobile
	 * network. Changing this order changes what each on-screen position toggles and which icon
	 * each check method paints, with no change to the layout.
	 */
	private void bindSlot() {
		mView_Slot[0].setTag(R.id.shortcut_setting_slot_container,
				SLOT_WIFI);
		mView_Slot[1].setTag(R.id.shortcut_setting_slot_container,
				SLOT_BLUETOOTH);
		mView_Slot[2]
				.setTag(R.id.shortcut_setting_slot_container, SLOT_ROTATION);
		mView_Slot[3]
				.setTag(R.id.shortcut_setting_slot_container, SLOT_NODISTURB);
		mView_Slot[4].setTag(R.id.shortcut_setting_slot_container,
				SLOT_AIRPLANE_MODE);
		mView_Slot[5].setTag(R.id.shortcut_setting_slot_container,
				SLOT_FLASHLIGHT);
		mView_Slot[6].setTag(R.id.shortcut_setting_slot_container,
				SLOT_GPS);
		mView_Slot[7].setTag(R.id.shortcut_setting_slot_container,
				SLOT_MOBILE_NETWORK);
	}

	/**
	 * Opens the system settings page for the slot's function and returns true so the press is
	 * consumed. SLOT_FLASHLIGHT has no case and reaches the inner default, returning false.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.shortcut_setting_slot1:
		case R.id.shortcut_setting_slot2:
		case R.id.shortcut_setting_slot3:
		case R.id.shortcut_setting_slot4:
		case R.id.shortcut_setting_slot5:
		case R.id.shortcut_setting_slot6:
		case R.id.shortcut_setting_slot7:
		case R.id.shortcut_setting_slot8:

			// A slot with no tag drops out of the if into the outer default and returns false.
			if (v.getTag(R.id.shortcut_setting_slot_container) != null) {
				switch ((Integer) v
						.getTag(R.id.shortcut_setting_slot_container)) {
				case SLOT_WIFI:// Wi-Fi
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when getContext() is not
					// an Activity.
					getContext().startActivity(
							new Intent(Settings.ACTION_WIFI_SETTINGS)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;

				case SLOT_BLUETOOTH:// 蓝牙
					getContext().startActivity(
							new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;

				case SLOT_ROTATION:// 自动旋转
					getContext().startActivity(
							new Intent(Settings.ACTION_DISPLAY_SETTINGS)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;

				case SLOT_NODISTURB:// 勿打扰
					getContext().startActivity(
							new Intent(Settings.ACTION_SOUND_SETTINGS)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;

				case SLOT_AIRPLANE_MODE:// 飞行模式
					getContext().startActivity(
							new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;

				case SLOT_GPS:// GPS
					getContext().startActivity(
							new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;

				// Mobile data has its own page only as data roaming settings, so that page is used
				// for this slot.
				case SLOT_MOBILE_NETWORK:// 移动网络
					getContext().startActivity(
							new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;

				default:
					return false;
				}
			}

		default:
			return false;
		}
	}

	/**
	 * Changes no setting itself: each tap starts ScreenService with an explicit toggle action, and
	 * the icon changes later when a broadcast or the rotation observer reports the new state.
	 * Repeated taps send one intent each.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.shortcut_setting_slot1:
		case R.id.shortcut_setting_slot2:
		case R.id.shortcut_setting_slot3:
		case R.id.shortcut_setting_slot4:
		case R.id.shortcut_setting_slot5:
		case R.id.shortcut_setting_slot6:
		case R.id.shortcut_setting_slot7:
		case R.id.shortcut_setting_slot8:
			if (v.getTag(R.id.shortcut_setting_slot_container) != null) {
				switch ((Integer) v
						.getTag(R.id.shortcut_setting_slot_container)) {
				case SLOT_WIFI:// Wi-Fi

					// setClass makes the intent explicit, so it reaches ScreenService whatever the
					// action string; the action only tells the service which setting to flip.
					getContext().startService(
							new Intent("com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_WIFI_TOGGLE").setClass(getContext(), ScreenService.class));
					break;

				case SLOT_BLUETOOTH:// 蓝牙

					getContext().startService(
							new Intent("com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_BLUETOOTH_TOGGLE").setClass(getContext(), ScreenService.class));
					break;

				case SLOT_ROTATION:// 自动旋转

					getContext().startService(
							new Intent("com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_ROTATION_TOGGLE").setClass(getContext(), ScreenService.class));
					break;

				case SLOT_NODISTURB:// 勿打扰
					getContext().startService(
							new Intent("com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_NODISTURB_TOGGLE").setClass(getContext(), ScreenService.class));
					
					break;

				case SLOT_AIRPLANE_MODE:// 飞行模式

					getContext().startService(
							new Intent(
									"com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_AIRPLANE_MODE_TOGGLE").setClass(getContext(), ScreenService.class));
					break;

				// The flashlight icon changes only on the FlashLight on and off broadcasts that
				// mShortcutStateReceiver handles.
				case SLOT_FLASHLIGHT:// 手电筒

					getContext().startService(
							new Intent("com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_FLASHLIGHT_TOGGLE").setClass(getContext(), ScreenService.class));
					break;

				case SLOT_GPS:// GPS

					getContext().startService(
							new Intent("com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_GPS_TOGGLE").setClass(getContext(), ScreenService.class));
					break;

				// The network icon is set from two sources: CONNECTIVITY_ACTION through
				// checkNetworkState and the local broadcast through mLocalReceiver.
				case SLOT_MOBILE_NETWORK:// 移动网络

					getContext().startService(
							new Intent("com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_NETWORK_TOGGLE").setClass(getContext(), ScreenService.class));
					break;

				default:
					break;
				}
			}

		default:
			break;
		}
	}

	/**
	 * Linear search comparing each slot's tag with the code. For example, SLOT_GPS (7) matches
	 * mView_Slot[6]. Every caller passes one of the eight codes that bindSlot assigns, so a match
	 * is found; null comes back only for any other code.
	 */
	private ImageView getSlotViewByFunction(int slot) {
		for (ImageView slotImageView : mView_Slot) {
			if (slot == (Integer) slotImageView
					.getTag(R.id.shortcut_setting_slot_container)) {
				return slotImageView;
			}
		}
		return null;
	}

    /**
     * Asks ScreenService to report the flashlight state instead of reading it here; the icon keeps
     * its layout image until a FlashLight on or off broadcast arrives.
     */
    private void checkFlashLightState() {
        getContext().startService(
                new Intent("com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_FLASHLIGHT_STATE_QUERY").setClass(getContext(), ScreenService.class));
    }
	/**
	 * Enabling and disabling share the connecting icon, and unknown is drawn as off. Any other
	 * value, such as the receiver's -1 default, leaves the icon unchanged.
	 */
	private void checkWifiState(int state) {// 检查wifi状态
		switch (state) {
		case WifiManager.WIFI_STATE_DISABLING:// 正在关闭
		case WifiManager.WIFI_STATE_ENABLING:// 正在打开
			getSlotViewByFunction(SLOT_WIFI).setImageResource(
					R.drawable.shortcut_wifi_connecting_nocircle);

			break;
		case WifiManager.WIFI_STATE_DISABLED:// 已经关闭
		case WifiManager.WIFI_STATE_UNKNOWN:// 未知
			getSlotViewByFunction(SLOT_WIFI).setImageResource(
					R.drawable.shortcut_wifi_off_light_grey_nocircle);
			break;
		case WifiManager.WIFI_STATE_ENABLED:// 已经打开
			getSlotViewByFunction(SLOT_WIFI).setImageResource(
					R.drawable.shortcut_wifi_white_nocircle);
			break;
		}
	}

	/**
	 * Accepts both adapter power states and connection states. Disconnected maps to off, connected
	 * to on, and every transition to the connecting icon; any other value leaves the icon
	 * unchanged.
	 */
	private void checkBluetoothState(int state) {// 检查蓝牙状态
		switch (state) {
		case BluetoothAdapter.STATE_DISCONNECTED:
		case BluetoothAdapter.STATE_OFF:
			getSlotViewByFunction(SLOT_BLUETOOTH).setImageResource(
					R.drawable.shortcut_bluetooth_off_light_grey_nocircle);
			break;
		case BluetoothAdapter.STATE_CONNECTED:
		case BluetoothAdapter.STATE_ON:
			getSlotViewByFunction(SLOT_BLUETOOTH).setImageResource(
					R.drawable.shortcut_bluetooth_white_nocircle);
			break;

		case BluetoothAdapter.STATE_CONNECTING:
		case BluetoothAdapter.STATE_DISCONNECTING:
		case BluetoothAdapter.STATE_TURNING_ON:
		case BluetoothAdapter.STATE_TURNING_OFF:

			getSlotViewByFunction(SLOT_BLUETOOTH).setImageResource(
					R.drawable.shortcut_bluetooth_connecting_nocircle);
			break;
		}
	}

	
	/**
	 * Silent and vibrate both light the no-disturb icon and normal greys it. This reads
	 * mAudioManager, so it works only between attach and detach.
	 */
	private void checkRingerState() {// 勿打扰
		switch (mAudioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:
			getSlotViewByFunction(SLOT_NODISTURB).setImageResource(
					R.drawable.shortcut_nodisturb_off_light_grey_nocircle);
			break;
		case AudioManager.RINGER_MODE_SILENT:
		case AudioManager.RINGER_MODE_VIBRATE:
			getSlotViewByFunction(SLOT_NODISTURB).setImageResource(
					R.drawable.shortcut_nodisturb_white_nocircle);
			break;
		}

	}

	/**
	 * The setting is stored as a string; only "0" means off, so "1" or any other value paints the
	 * rotation-on icon.
	 */
	private void checkRotationState() {// 检查自动旋转状态
		String rotationOn = Settings.System.getString(getContext()
				.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		if (rotationOn.equals("0")) {
			getSlotViewByFunction(SLOT_ROTATION).setImageResource(
					R.drawable.shortcut_rotation_off_light_grey_nocircle);
		} else {
			getSlotViewByFunction(SLOT_ROTATION).setImageResource(
					R.drawable.shortcut_rotation_white_nocircle);
		}
	}

	/**
	 * Reads Settings.Global on each ACTION_AIRPLANE_MODE_CHANGED instead of using the intent's
	 * extra; as with rotation, only "0" counts as off.
	 */
	private void checkAirplaneModeState() {// 检查飞行模式状态
		String airPlaneModeOn = Settings.Global.getString(getContext()
				.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
		if (airPlaneModeOn.equals("0")) {
			getSlotViewByFunction(SLOT_AIRPLANE_MODE).setImageResource(
					R.drawable.shortcut_airplanemode_off_light_grey_nocircle);
		} else {
			getSlotViewByFunction(SLOT_AIRPLANE_MODE).setImageResource(
					R.drawable.shortcut_airplanemode_white_nocircle);
		}
	}

	/**
	 * Only the GPS provider decides the icon, so a location mode with network location alone still
	 * shows GPS off.
	 */
	private void checkLocationState() {// 检查GPS是否开启

		if (mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			getSlotViewByFunction(SLOT_GPS).setImageResource(
					R.drawable.shortcut_gps_on_nocircle);
		} else {
			getSlotViewByFunction(SLOT_GPS).setImageResource(
					R.drawable.shortcut_gps_off_light_grey_nocircle);
		}
	}

	/**
	 * Connecting counts as on, so the icon lights while a data link is still being set up. A null
	 * NetworkInfo, as on a device without a mobile type, shows off.
	 */
	private void checkNetworkState() {// 检查网络状态
		NetworkInfo mobileNetInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mobileNetInfo != null && mobileNetInfo.isConnectedOrConnecting()) {
			getSlotViewByFunction(SLOT_MOBILE_NETWORK).setImageResource(
					R.drawable.shortcut_network_on_nocircle);
		} else {
			getSlotViewByFunction(SLOT_MOBILE_NETWORK).setImageResource(
					R.drawable.shortcut_network_off_light_grey_nocircle);
		}

	}

	/**
	 * Paints every icon once on attach, because the receivers only report changes. Each check is
	 * independent, so their order does not matter, except that the flashlight result arrives later
	 * and separately.
	 */
	private void initShortcutState() {

        checkFlashLightState();
		checkLocationState();

		checkWifiState(((WifiManager) getContext().getSystemService(
				Context.WIFI_SERVICE)).getWifiState());

		// getDefaultAdapter returns null on a device without Bluetooth, and that case shows the
		// off icon.
		if (BluetoothAdapter.getDefaultAdapter() != null) {
			checkBluetoothState(BluetoothAdapter.getDefaultAdapter().getState());
		} else {
			getSlotViewByFunction(SLOT_BLUETOOTH).setImageResource(
					R.drawable.shortcut_bluetooth_off_light_grey_nocircle);
		}

		checkAirplaneModeState();

		checkRotationState();

		checkNetworkState();

		checkRingerState();

	}

	/**
	 * The rotation observer is registered with notifyForDescendants set to true. System actions
	 * and the FlashLight actions share one context receiver, while the mobile network action goes
	 * through LocalBroadcastManager. Each registration here must have a matching unregister in
	 * onDetachedFromWindow.
	 */
	private void registerReceiverAndListeners() {

		getContext().getContentResolver().registerContentObserver(
				Settings.System
						.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
				true, mRotationObserver);

		IntentFilter shortcutIntentFilter = new IntentFilter();
		shortcutIntentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		shortcutIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		shortcutIntentFilter
				.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		shortcutIntentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);

		shortcutIntentFilter
				.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        shortcutIntentFilter.addAction(FlashLight.ACTION_FLASHLIHGT_ON);               

		shortcutIntentFilter.addAction(FlashLight.ACTION_FLASHLIHGT_OFF);
		shortcutIntentFilter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		getContext().registerReceiver(mShortcutStateReceiver,
				shortcutIntentFilter);

		
		IntentFilter localFilter = new IntentFilter();
		localFilter.addAction("com.first.screen.ACTION_MOBILE_NETWORK_STATE_CHANGE");
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLocalReceiver, localFilter);
	}
}
