/*
 * Turns each battery broadcast into a small JSON snapshot kept in a static field, so code that
 * never received the broadcast can read the latest state through getBatteryInfo.
 */
package com.telrano.game.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.telrano.game.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last ACTION_BATTERY_CHANGED as {"level": 0..1, "charging": bool} for getBatteryInfo.
 */
public class BatteryChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "Battery";
    private static JSONObject _batteryInfo = null;

    /**
     * null until the first battery broadcast arrived.
     */
    public static JSONObject getBatteryInfo() {
        return _batteryInfo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Missing extras (the -1 defaults) or a zero scale would give a meaningless ratio, so the
        // broadcast is skipped and the previous snapshot stays.
        if (level < 0 || scale <= 0) {
            return;
        }

        try {
            JSONObject info = new JSONObject();
            // The cast comes before the division so the fraction survives: level 45 with scale 100
            // gives 0.45 rather than 0.
            info.put("level", (double) level / scale);
            info.put("charging", status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL);
            // The reference is swapped only after both keys are set.
            _batteryInfo = info;
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }
}
