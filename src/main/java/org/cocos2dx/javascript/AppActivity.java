/*
 * Hosts the engine's activity. During onCreate it wires the native helpers to the activity, then
 * forwards lifecycle callbacks, permission answers and activity results to the SDK proxy, the
 * permission manager and the screen recorder. In onDestroy it undoes its own registrations. It
 * publishes a static reference to itself and offers keepAlive, which toggles one partial wake lock
 * reused across calls.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;

import com.telrano.game.permission.PermissionMgr;
import com.telrano.game.receivers.BatteryChangeReceiver;
import com.telrano.game.recorder.ScreenRecorder;
import com.telrano.game.sdk.SDKProxy;
import com.telrano.game.utils.ApkInstaller;
import com.telrano.game.utils.NativeCall;
import com.telrano.game.utils.PatchDownloader;
import com.telrano.game.utils.SensorMgr;
import com.telrano.game.utils.Util;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine runs the scripts, and this joins the Java side to them.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Assigned in onCreate. onDestroy leaves it as is.
     */
    private static AppActivity _instance = null;

    private BatteryChangeReceiver _batteryReceiver;
    private PowerManager.WakeLock _wakeLock;

    public static AppActivity getInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the helpers below are initialised, so any of them that call getInstance
        // during init already see this activity.
        _instance = this;
        // Applied before the helpers start, using the value Util saved or portrait by default.
        setRequestedOrientation(Util.getSavedOrientationType(this));

        // Initialised before the other helpers. PatchDownloader and SensorMgr later send their
        // results through NativeCall.
        NativeCall.getInstance().initNativeCall(this);
        PermissionMgr.getInstance().init(this);
        SDKProxy.getInstance().init(this);

        _batteryReceiver = new BatteryChangeReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
        // battery state at once.
        registerReceiver(_batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        SensorMgr.getInstance().init(this);
        // The instance is not kept here. onActivityResult reaches it through
        // ScreenRecorder.getInstance.
        new ScreenRecorder(this);
        PatchDownloader.getInstance().init(this);
        ApkInstaller.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKProxy.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK proxy pauses before the engine's own onPause, the reverse of onResume, where it
        // resumes after super.
        SDKProxy.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SDKProxy.getInstance().onDestroy(this);
        // Removes the sensor listener so the sensor service stops calling this singleton once the
        // activity is gone.
        SensorMgr.getInstance().stopDeviceMotionListening();
        unregisterReceiver(_batteryReceiver);
        // Releases the wake lock if it is still held, so it does not outlive the activity.
        keepAlive(false);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScreenRecorder.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The scripts decide what the back key does.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes the activity on its own.
        NativeCall.getInstance().onBackPressed();
    }

    /**
     * Keeps the CPU awake while a payment or a rewarded ad is in front of the game.
     */
    public void keepAlive(boolean on) {
        if (_wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Created on first use only. A partial wake lock keeps the CPU running while the
            // screen may turn off.
            _wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fsmj:keepAlive");
            // Not reference counted, so one release undoes any number of acquires. For example,
            // keepAlive(true) twice and then keepAlive(false) once leaves the lock released.
            _wakeLock.setReferenceCounted(false);
        }
        if (on) {
            // No timeout is given, so the lock stays held until keepAlive(false) or onDestroy.
            _wakeLock.acquire();
        } else if (_wakeLock.isHeld()) {
            _wakeLock.release();
        }
    }
}
