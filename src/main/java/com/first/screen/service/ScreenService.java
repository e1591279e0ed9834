/*
 * Runs in the background to keep a custom lock screen, a floating button and a set of quick
 * toggles working. onCreate gets the system managers and registers receivers for storage, screen
 * and download events. It also starts a refresh task on a 500 ms timer. onStartCommand matches
 * each incoming action string to a device toggle, an activity launch or a media command. onDestroy
 * undoes these steps. While the lock screen is enabled, the keyguard is disabled and screen-off
 * events open MainActivity instead.
 */
package com.first.screen.service;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.first.screen.activity.MainActivity;
import com.first.screen.application.MyApplication;
import com.first.screen.task.RefreshTimerTask;
import com.first.screen.util.FlashLight;
import com.first.screen.util.FloatWindowManager;
import com.first.screen.util.LogUtil;
import com.first.screen.util.MusicPlayController;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.ToastUtil;
import com.nicescreen.screenlock.FunnyDog.R;

import java.lang.reflect.Method;
import java.util.Timer;

/**
 * Listens to the default preferences so that changing key_lockscreen_enable registers or
 * unregisters the screen receiver while the service is running.
 */
public class ScreenService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = ScreenService.class.getSimpleName();
    /**
     * Callers start this service with one of these strings as the intent action, and
     * onStartCommand matches each one with exact string equality.
     */
    public static final String ACTION_FLASHLIGHT_TOGGLE = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_FLASHLIGHT_TOGGLE";
    public static final String ACTION_FLASHLIGHT_STATE_QUERY = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_FLASHLIGHT_STATE_QUERY";
    public static final String ACTION_CLOCK_SETTING = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_CLOCK_SETTING";
    public static final String ACTION_CACULATOR = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_CACULATOR";
    public static final String ACTION_CAMERA = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_CAMERA";
    public static final String ACTION_AIRPLANE_MODE_TOGGLE = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_AIRPLANE_MODE_TOGGLE";
    public static final String ACTION_GPS_TOGGLE = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_GPS_TOGGLE";
    public static final String ACTION_WIFI_TOGGLE = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_WIFI_TOGGLE";
    public static final String ACTION_NETWORK_TOGGLE = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_NETWORK_TOGGLE";
    public static final String ACTION_BLUETOOTH_TOGGLE = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_BLUETOOTH_TOGGLE";
    public static final String ACTION_ROTATION_TOGGLE = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_ROTATION_TOGGLE";
    public static final String ACTION_NODISTURB_TOGGLE = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_NODISTURB_TOGGLE";
    public static final String ACTION_PLAY = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_PAUSE";
    public static final String ACTION_STOP = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_STOP";
    public static final String ACTION_PREVIOUS = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_NEXT";
    public static final String ACTION_STAY_FOREGROUND_FOR_DRAGBALL = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_STAY_FOREGROUND_FOR_DRAGBALL";
    public static final String ACTION_SHOW_DRAGBALL = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_SHOW_DRAGBALL";
    public static final String ACTION_REGISTER_SCREEN_RECEIVER = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_REGISTER_SCREEN_RECEIVER";
    public static final String ACTION_UNREGISTER_SCREEN_RECEIVER = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_UNREGISTER_SCREEN_RECEIVER";
    public static final String ACTION_DOWNLOAD_SCREEN_WALLPAPER = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_DOWNLOAD_SCREEN_WALLPAPER";
    public static final String ACTION_DIAL = "com.nicescreen.screenlock.FunnyDog.ScreenService.ACTION_DIAL";
    private FlashLight mFlashLight = null;
    private MusicPlayController mMusicPlayController = null;
    /**
     * Created once with the service, so every bind returns this same instance.
     */
    private ScreenLocalBinder mBinder = new ScreenLocalBinder();
    /**
     * A single Timer runs the refresh task; onDestroy cancels it, and a cancelled Timer cannot be
     * used again.
     */
    private Timer mTimer = new Timer();
    private RefreshTimerTask mRefreshTask = null;
    private AudioManager mAudioManager = null;
    private WifiManager mWifiManager = null;
    private ConnectivityManager mConnectivityManager = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;
    private SharedPreferences mDefaultPreferences = null;
    /**
     * Tracks whether mScreenReceiver is registered, so a second register is skipped and an
     * unregister without a registration is never attempted.
     */
    private boolean mIsScreenReceiverRegistered = false;
    private Context context = null;

    @Override
    public void onCreate() {
        LogUtil.i(TAG,"onCreate");
        context=getApplicationContext();
        // Runs before registerScreenReceiver further down, which reads the lock-screen flag
        // through StorageUtil.getDB.
        StorageUtil.initDB(this);
        super.onCreate();
        // acquire audioManager
        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // acquire wifi service
        mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
        // acquire ConnectivityManager
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // acquire keyguardLock
        mKeyguardLock = ((KeyguardManager)getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("keyguard");
        // acquire controller of music playing
        mMusicPlayController = new MusicPlayController(this);
        // acquire flash light
        mFlashLight = new FlashLight(this);
        // start to watch sdcard event
        startWatchingExternalStorage();
        // get default preferences of this app
        mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // register screen receiver
        registerScreenReceiver();
        // register screen receiver listener for default preferences
        mDefaultPreferences.registerOnSharedPreferenceChangeListener(this);
        // create a refresh task for timer
        mRefreshTask = new RefreshTimerTask(this);
        // register timer task listener for default preferences
        mDefaultPreferences.registerOnSharedPreferenceChangeListener(mRefreshTask);
        // we should update window every 500 ms
        mTimer.scheduleAtFixedRate(mRefreshTask, 0, 500L);

        // listener for downloads
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered last and released again in onDestroy alongside the storage receiver.
        registerReceiver(mDownloadReceiver, filter);
    }

    /**
     * Every path returns START_STICKY, so the system recreates the service after killing it. The
     * outer try catches any exception thrown by a branch and only prints it, so one failed toggle
     * never stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{   
	    // A sticky restart can deliver a null intent, and an intent may carry no action; in both
	    // cases nothing runs.
	    if (intent == null || intent.getAction() == null)
	        return START_STICKY;
	    LogUtil.i(TAG,"onStartCommand" + intent.getAction());
	    LogUtil.i(TAG, "onStartCommand : " + intent.getAction());
	    // Actions are compared one after another in this chain; an action that matches none of
	    // them is ignored.
	    if (intent.getAction().equals(ACTION_FLASHLIGHT_TOGGLE)) {
	        //toggle flashlight
	        mFlashLight.toggle();
	    } else if (intent.getAction().equals(ACTION_FLASHLIGHT_STATE_QUERY)) {
	        // send broadcast
	        if (mFlashLight.isWorking()) {
	            // The answer goes out as a broadcast using FlashLight's own action strings rather
	            // than as a return value, so any listening UI can sync its flashlight icon.
	            sendBroadcast(new Intent(FlashLight.ACTION_FLASHLIHGT_ON));
	        } else {
	            sendBroadcast(new Intent(FlashLight.ACTION_FLASHLIHGT_OFF));
	        }
	    } else if (intent.getAction().equals(ACTION_CLOCK_SETTING)) {
	        try {
	            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context; a
	            // failure such as no alarm app is only printed.
	            startActivity(new Intent(AlarmClock.ACTION_SET_ALARM).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    } else if (intent.getAction().equals(ACTION_CACULATOR)){
	        try {
	            Log.e("tag","screenservice caculator");
	            // First tries the stock calculator through its explicit component name; if that
	            // throws, the catch below falls back to a package name stored in the preferences.
	            startActivity(new Intent().setClassName("com.android.calculator2", "com.android.calculator2.Calculator").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));  
	        } catch (Exception e) {
	            e.printStackTrace();
	            try {
	                String systemCaculator = mDefaultPreferences.getString("pref_key_system_caculator", null);
	                LogUtil.i(TAG, "System Caculator package name:" + systemCaculator);
	                // If getLaunchIntentForPackage returns null, the setFlags call throws, and the
	                // catch below shows the no-calculator toast.
	                startActivity(getPackageManager().getLaunchIntentForPackage(systemCaculator).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	            } catch (Exception e2) {
	                e2.printStackTrace();
	                ToastUtil.showToastForShortDuration(R.string.there_is_no_caculator);
	            }
	        }
	    } else if (intent.getAction().equals(ACTION_CAMERA)){
	        // There is no local try here, so a missing camera app is caught by the outer handler.
	        startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	    } else if (intent.getAction().equals(ACTION_AIRPLANE_MODE_TOGGLE)){
	    	Log.e("tag","飞行模式的service类触发了吗");
	        // The setting is read as a string: "0" switches airplane mode on, and any other value
	        // switches it off. A null value makes equals throw, which the outer catch absorbs.
	        if (android.provider.Settings.Global.getString(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON).equals("0")) {
	            Log.e("tag","飞行模式的service类未启动状态");
	            Settings.Global.putInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
	        } else{
	        	Log.e("tag","飞行模式的service类启动状态");
	            Settings.Global.putInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);  
	        }  
	        // broadcast
	        sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));  
	    } else if (intent.getAction().equals(ACTION_GPS_TOGGLE)) {
	    	Toast.makeText(this, "",Toast.LENGTH_LONG).show();
	        // GPS is not switched directly; the user is sent to the system location settings
	        // screen instead.
	        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	    } else if (intent.getAction().equals(ACTION_WIFI_TOGGLE)) {
	        // toggle wifi state
	        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
	            // Only the two settled states are flipped; ENABLING, DISABLING and UNKNOWN match
	            // neither branch, so the tap is ignored.
	            mWifiManager.setWifiEnabled(true);
	        } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
	            mWifiManager.setWifiEnabled(false);
	        }
	    } else if (intent.getAction().equals(ACTION_NETWORK_TOGGLE)) {
	        // This starts from the active-connection check and is then overwritten by the
	        // reflected getter. If reflection fails before the getter returns, the connectivity
	        // value is what decides the fallback in the catch.
	        boolean enableBeforeClick = false;
	        try {
	            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
	            if(networkInfo != null && networkInfo.isConnected()){
	                enableBeforeClick = true;
	            }
	            // reflect
	            Class<?> cmClass = mConnectivityManager.getClass();
	            // get method
	            Method methodGetMobileDataEnabled = cmClass.getMethod("getMobileDataEnabled"); 
	            // getMobileDataEnabled is reached by reflection because it is not part of the
	            // public ConnectivityManager API; the new state is simply its inverse.
	            enableBeforeClick = (Boolean) methodGetMobileDataEnabled.invoke(mConnectivityManager);    
	            // get method
	            Method methodSetMobileDataEnabled = cmClass.getMethod("setMobileDataEnabled", boolean.class);
	            // set MobileDataEnabled
	            methodSetMobileDataEnabled.invoke(mConnectivityManager, !enableBeforeClick);
	            // Tells in-process listeners the new mobile-data state, for example true after
	            // turning data on from off.
	            LocalBroadcastManager.getInstance(this)
	                                 .sendBroadcast(new Intent("com.first.screen.ACTION_MOBILE_NETWORK_STATE_CHANGE")
	                                                    .putExtra("extra_key_mobile_network_enable", !enableBeforeClick));
	            LogUtil.d(TAG, "setMobileDataEnabled" + !enableBeforeClick);
	        } catch (Exception e) {
	            LogUtil.d(TAG, "reflect to MobileDataEnabled failed");
	            e.printStackTrace();
	            // reflect error, directly open the settings activity
	            if (!enableBeforeClick){
	                // Settings open only when enableBeforeClick is false, meaning the tap would
	                // have turned data on. A tap meant to turn data off does nothing when
	                // reflection fails.
	                try {
                        startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));  
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
	            }
	        } 
	    } else if (intent.getAction().equals(ACTION_BLUETOOTH_TOGGLE)) {
	        // A null default adapter means the device has no Bluetooth, so the user only sees a
	        // toast.
	        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        if (bluetoothAdapter == null) {
	            ToastUtil.showToastForShortDuration(R.string.there_is_no_bluetooth);
	        } else if (bluetoothAdapter.isEnabled()) {
	            bluetoothAdapter.disable();
	        } else {
	            bluetoothAdapter.enable();
	        }
	    } else if (intent.getAction().equals(ACTION_NODISTURB_TOGGLE)) {
	        // change system ringer mode
	        switch (mAudioManager.getRingerMode()) {
	        // Silent and vibrate both go to normal, and normal goes to vibrate, so repeated taps
	        // switch between normal and vibrate and never reach silent.
	        case AudioManager.RINGER_MODE_SILENT:
	        case AudioManager.RINGER_MODE_VIBRATE:
	            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	            break;
	        case AudioManager.RINGER_MODE_NORMAL:
	            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	            break;
	        default:
	            break;
	        }
	    } else if (intent.getAction().equals(ACTION_ROTATION_TOGGLE)) {
	        // Auto-rotation is stored as "0" or "1" and flipped as a string. A missing value makes
	        // equals throw, which the outer catch handles.
	        if (android.provider.Settings.System.getString(getContentResolver(),
	                Settings.System.ACCELEROMETER_ROTATION).equals("0")) {
	            Settings.System.putString(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "1");
	        } else {
	            Settings.System.putString(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "0");
	        }
	    } else if (intent.getAction().equals(ACTION_PLAY)) {
	        // The five media actions each hand off to the matching request method on
	        // mMusicPlayController.
	        mMusicPlayController.processPlayRequest();
	    } else if (intent.getAction().equals(ACTION_PAUSE)) {
	        mMusicPlayController.processPauseRequest();
	    } else if (intent.getAction().equals(ACTION_STOP)) {
	        mMusicPlayController.processStopRequest();
	    } else if (intent.getAction().equals(ACTION_PREVIOUS)) {
	        mMusicPlayController.processPreviousRequest();
	    } else if (intent.getAction().equals(ACTION_NEXT)) {
	        mMusicPlayController.processNextRequest();
	    } else if (intent.getAction().equals(ACTION_REGISTER_SCREEN_RECEIVER)) {
	        // registerScreenReceiver still checks the stored lock-screen flag, so this action has
	        // no effect while the lock screen is disabled.
	        registerScreenReceiver();
	    } else if (intent.getAction().equals(ACTION_UNREGISTER_SCREEN_RECEIVER)) {
	        unregisterScreenReceiver();
	    } else if (intent.getAction().equals(ACTION_DOWNLOAD_SCREEN_WALLPAPER)) {
	    	// The handler is looked up under MainActivity's class name, and the second get reads
	    	// the stored reference. A null result means MainActivity cannot receive the request,
	    	// so it is dropped.
	    	Handler handler = MyApplication.mHandlers.get(MainActivity.class.getName()).get();
	        if (handler != null) {
	            // The message carries arg1 and arg2 of -1 and a boxed 0 as obj, with
	            // MSG_DOWNLOAD_WALLPAPER as what.
	            handler.sendMessage(handler.obtainMessage(MainActivity.MSG_DOWNLOAD_WALLPAPER, 
	                                    -1, -1, 0));
	        }
	    } else if (intent.getAction().equals(ACTION_STAY_FOREGROUND_FOR_DRAGBALL)) {
	        // stay foreground
	        mRefreshTask.hideSmallWindow(true);
	        // The foreground notification's tap sends ACTION_SHOW_DRAGBALL, which the next branch
	        // handles by showing the small window again and leaving the foreground.
	        setUpAsForeground();
	    } else if (intent.getAction().equals(ACTION_SHOW_DRAGBALL)) {
	        LogUtil.d(TAG, "ACTION_SHOW_DRAGBALL");
	        mRefreshTask.hideSmallWindow(false);
	        // Passing true also removes the notification that setUpAsForeground posted.
	        stopForeground(true);
	    } else if (intent.getAction().equals(ACTION_DIAL)){
	        // Opens the dialer with no number filled in.
	        startActivity(new Intent(Intent.ACTION_DIAL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	    }
        }catch(Exception e){
        	e.printStackTrace();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: the timer goes first so the refresh task stops before its
        // listener and the other fields are cleared.
        LogUtil.i(TAG, "onDestroy");
        // stop refresh window
        mTimer.cancel();
        // purge removes the cancelled tasks from the timer's queue.
        mTimer.purge();
        // unregister listeners
        mDefaultPreferences.unregisterOnSharedPreferenceChangeListener(mRefreshTask);
        mDefaultPreferences.unregisterOnSharedPreferenceChangeListener(this);
        // unregister receivers
        unregisterReceiver(mExternalStorageReceiver);
        unregisterReceiver(mDownloadReceiver);
        // Guarded by mIsScreenReceiverRegistered, so it unregisters and re-enables the keyguard
        // only if registration happened.
        unregisterScreenReceiver();
        // release resource
        mMusicPlayController.release();
        mMusicPlayController = null;
        mFlashLight = null;
        mTimer = null;
        mWifiManager = null;
        mAudioManager = null;
        mConnectivityManager = null;
        mKeyguardLock = null;
        mRefreshTask = null;
        mExternalStorageReceiver = null;
        mDownloadReceiver = null;
        mScreenReceiver = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i(TAG, "onBind");
        return mBinder;
    }

    /**
     * Each call forwards to mMusicPlayController, so bound clients read the service's current
     * playback state and song info.
     */
    public class ScreenLocalBinder extends Binder {
        public int getPlaybackState() {
            return mMusicPlayController.getPlaybackState();
        }
        public Bundle getPlayingSongInfo() {
            return mMusicPlayController.getPlayingSongInfo();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Only key_lockscreen_enable matters here, and a missing value counts as true. Turning it
        // on still passes through registerScreenReceiver, which also requires StorageUtil.getDB to
        // report the lock screen as enabled.
        if (key.equals("key_lockscreen_enable")) {
            if (sharedPreferences.getBoolean("key_lockscreen_enable", true)) {
                // should register
                registerScreenReceiver();
            } else {
                // should unregister
                unregisterScreenReceiver();
            }
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent that
     * restarts this service with ACTION_SHOW_DRAGBALL.
     */
    private void setUpAsForeground() {
        Intent intent = new Intent(ACTION_SHOW_DRAGBALL).setClass(this, ScreenService.class);
        PendingIntent pi = PendingIntent.getService(this.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this.getApplicationContext())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.dragball_normal))
                .setSmallIcon(R.drawable.dragball_normal)
                .setOngoing(true)
                .setTicker(getString(R.string.float_button_is_here))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getString(R.string.float_button_is_here))
                .setContentText(getString(R.string.click_to_return_screen))
                .setContentIntent(pi)
                .build();
        // Notification id 1 is used again on each call, so the ongoing notification is replaced
        // rather than stacked; startForeground does not accept an id of 0.
        startForeground(1, notification);
    }

    /** Receiver to capture downloaded events */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The registered filter holds only ACTION_DOWNLOAD_COMPLETE, so this check passes for
            // every delivery the service receives.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                LogUtil.d(TAG, "ACTION_DOWNLOAD_COMPLETE");
                // get download task id
                long taskId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // -1 is the default used when the download id extra is absent; such broadcasts are
                // ignored.
                if (taskId == -1) {
                    return;
                }
                // get DownloadManager
                DownloadManager dm = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                // get cursor for this task
                Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(taskId));
                // The query filters by one id, so at most one row is expected; its local URI is
                // only logged.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // get save path
                    String saveUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    LogUtil.d(TAG, "" + saveUri);
                }
                // The cursor is closed whether or not it held a row.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    };

    /**
     * Launches the lock screen when the screen turns off.
     */
    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        // Extra key and its values sent with ACTION_CLOSE_SYSTEM_DIALOGS; the home and recent-apps
        // cases below take no action.
        private static final String SYSTEM_REASON = "reason";
        private static final String SYSTEM_HOME_KEY = "homekey";
        private static final String SYSTEM_RECENT_APPS = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // turn screen off
                LogUtil.i(TAG, "onReceive--->ACTION_SCREEN_OFF");
                // close bigwindow
                if (FloatWindowManager.isWindowShowing()) {
                    // The big floating window is removed first so it is not left over the lock
                    // screen. The launched MainActivity gets key_flag set to 1.
                    FloatWindowManager.removeBigWindow(getApplicationContext());
                }
                // launch lockscreen
                startActivity(new Intent(ScreenService.this, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("key_flag", 1));
                // The receiver is registered at the highest priority; abortBroadcast here and for
                // screen-on tries to stop the event reaching receivers after it.
                abortBroadcast();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // turn screen on
                LogUtil.i(TAG, "onReceive--->ACTION_SCREEN_ON");
                abortBroadcast();
            } else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // A missing reason is skipped before any comparison, avoiding a null dereference.
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        // home key pressed
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        // recent apps requested
                    }
                }
            }
        }
    };

    /**
     * Registers the screen receiver if the lock screen is enabled and disables the keyguard.
     */
    private void registerScreenReceiver() {
        // Registers only when the stored flag is true and the receiver is not already registered.
        // The flag is set before registering so that an immediate second call does nothing.
        if (StorageUtil.getDB("key_lockscreen_enable", true) && !mIsScreenReceiverRegistered) {
            LogUtil.d(TAG, "registerScreenReceiver");
            mIsScreenReceiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.setPriority(Integer.MAX_VALUE);
            // register receiver
            registerReceiver(mScreenReceiver, filter);
            // Disabling the system keyguard leaves MainActivity as the only lock screen;
            // unregisterScreenReceiver undoes this with reenableKeyguard.
            mKeyguardLock.disableKeyguard();
        }
    }

    /*
     * unregister screen receiver.
     */
    private void unregisterScreenReceiver() {
        // Clearing the flag, unregistering and re-enabling the keyguard happen together, keeping
        // the receiver and the keyguard state in step.
        if (mIsScreenReceiverRegistered) {
            LogUtil.d(TAG, "unregisterScreenReceiver");
            mIsScreenReceiverRegistered = false;
            unregisterReceiver(mScreenReceiver);
            mKeyguardLock.reenableKeyguard();
        }
    }

    /**
     * Receiver for sdcard mounting.
     * We should scan songs from sdcard if it is mounted.
     * Also we should stop playing if sdcard is removed.
     */
    private BroadcastReceiver mExternalStorageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Eject, removal and bad removal are handled alike: playback stops and the song cursor
            // is dropped, because its files may no longer be reachable.
            if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) 
                || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
                || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                LogUtil.i(TAG, "");
                // stop playing
                mMusicPlayController.processStopRequest();
                mMusicPlayController.swapCursor(null);
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // When storage is mounted, the controller is initialised again, which rescans
                // songs per the class comment above.
                LogUtil.i(TAG, "");
                // scan songs
                mMusicPlayController.init();
            }
        }
    };

    private void startWatchingExternalStorage() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // The highest priority asks to deliver media events to this receiver before lower-priority
        // ones.
        intentFilter.setPriority(Integer.MAX_VALUE);
        // media events only arrive with the file scheme
        intentFilter.addDataScheme("file");
        // Stays registered until onDestroy unregisters it.
        registerReceiver(mExternalStorageReceiver, intentFilter);
    }
    
    /**
     * Builds, without showing it, an AlertDialog with an empty title around a view inflated from
     * R.xml.preference, using the application context.
     */
    @SuppressWarnings("deprecation")
    private AlertDialog showSystemDialog(){
        View view=View.inflate(getApplicationContext(), R.xml.preference,null);
        AlertDialog.Builder builder=new AlertDialog.Builder(getApplicationContext());
        builder.setView(view);
        builder.setTitle("");
        return builder.create();
    }
}
