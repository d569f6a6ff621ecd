/*
 * Connects the accelerometer to the scripts. init fetches the system sensor service,
 * startDeviceMotionListening registers this singleton as the listener at game rate, and each
 * reading is turned into a JSON message and passed to NativeCall. init must run before start or
 * stop, since both use the service it stores.
 */
package com.telrano.game.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each accelerometer reading to JS as deviceMotion while the game listens.
 */
public class SensorMgr implements SensorEventListener {
    private static final String TAG = "SensorMgr";
    private static SensorMgr _instance = null;

    /**
     * Null until init, and both start and stop dereference it.
     */
    private SensorManager _sensorManager;

    public static synchronized SensorMgr getInstance() {
        if (_instance == null)
            _instance = new SensorMgr();
        return _instance;
    }

    public void init(Activity activity) {
        _sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void startDeviceMotionListening() {
        // A device without an accelerometer gets a logged error and no registration, so no
        // deviceMotion messages ever follow.
        Sensor accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            Logger.error(TAG, "no accelerometer");
            return;
        }
        _sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopDeviceMotionListening() {
        // Removes this listener from every sensor it was registered for. AppActivity calls it in
        // onDestroy.
        _sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            JSONObject args = new JSONObject();
            // For this sensor type the values are acceleration in m/s² along the device axes. For
            // example, a phone lying flat reads about 0, 0, 9.81.
            args.put("x", event.values[0]);
            args.put("y", event.values[1]);
            args.put("z", event.values[2]);
            JSONObject json = new JSONObject();
            json.put("msg", "deviceMotion");
            json.put("args", args);
            NativeCall.getInstance().callJs(json.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
