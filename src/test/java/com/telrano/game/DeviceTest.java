/*
 * Sends device-facing messages through GameTest's send helper and checks two things: what the game
 * answers to JS, read with reply and received, and what it leaves in Robolectric's shadows. These
 * cover config values, started intents, vibration, the clipboard, sensor readings, battery state
 * and screen orientation. Each test gets a newly launched AppActivity from GameTest's @Before.
 * Many checks idle the main looper first, because the game's UI-thread work and replies only run
 * then.
 */
package com.telrano.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.telrano.game.activity.SplashActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class DeviceTest extends GameTest {

    @Test
    public void configComesFromTheManifestAndMarginsOnlyOnANotchedPhone() throws Exception {
        // MS_GET_CONFIG takes no args, and its answer comes back as the args of a JS message with
        // the same name.
        send("{\"msg\":\"MS_GET_CONFIG\",\"args\":{}}");
        JSONObject config = reply("MS_GET_CONFIG");
        assertEquals("grinning", config.getString("channel"));
        assertEquals("tapadn", config.getString("nativeAdsType"));
        assertEquals("TapTap", config.getString("tdChannel"));
        assertEquals("com.grinning.gama.fsmj", config.getString("packageName"));
        assertEquals(5, config.getInt("versionCode"));
        assertEquals("1.4", config.getString("versionName"));
        assertEquals(1, config.getInt("splitResVer"));
        assertTrue(config.getJSONArray("supportFunc").toString().contains("\"MS_LOGIN\""));
        // No notch feature is declared yet, so the config must carry no topMargin key at all.
        assertFalse(config.has("topMargin"));

        // Declaring this system feature makes the second MS_GET_CONFIG add topMargin. reply keeps
        // the last message with a matching name, so it reads this newer answer and not the first
        // one.
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        send("{\"msg\":\"MS_GET_CONFIG\",\"args\":{}}");
        assertEquals(48, reply("MS_GET_CONFIG").getInt("topMargin"));
    }

    @Test
    public void linksAppsMailAndStorePageOpenTheirIntents() throws Exception {
        send("{\"msg\":\"openUrl\",\"args\":{\"url\":\"https://example.com/news\"}}");
        // getNextStartedActivity takes the oldest intent not yet taken. Each check below therefore
        // pairs with the message sent just before it.
        Intent url = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://example.com/news", url.getDataString());

        send("{\"msg\":\"openMail\",\"args\":{\"mailTo\":\"help@example.com\"}}");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail address travels as the first element of the EXTRA_EMAIL array, not in the
        // intent's data.
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        send("{\"msg\":\"MS_OPEN_APP_COMMENT\",\"args\":{}}");
        // The store page is built under the market scheme from the same package name the config
        // reports.
        assertEquals("market://details?id=com.grinning.gama.fsmj", shadowOf(app).getNextStartedActivity().getDataString());

        String openApp = "{\"msg\":\"openApp\",\"args\":{\"packageName\":\"com.taptap\",\"param\":\"taptap://app/1\"}}";
        send(openApp);
        assertEquals("com.taptap", shadowOf(app).getNextStartedActivity().getPackage());
        assertTrue(reply("openApp").getBoolean("success"));
        // With checkActivities on, Robolectric refuses an intent that no installed activity
        // resolves. The same openApp now cannot start and must reply success false.
        shadowOf(app.getApplication()).checkActivities(true);
        send(openApp);
        assertFalse("that app is not installed", reply("openApp").getBoolean("success"));
    }

    @Test
    public void vibrateAndClipboard() throws Exception {
        send("{\"msg\":\"MS_VIBRATE\",\"args\":{\"duration\":300}}");
        // The vibrator shadow records the last requested duration, which must equal the duration
        // arg in milliseconds.
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        send("{\"msg\":\"MS_TO_CLIPBOARD\",\"args\":{\"text\":\"邀请码 8848\"}}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads back the first item of the primary clip. The text must arrive unchanged, non-ASCII
        // characters included.
        assertEquals("邀请码 8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(reply("MS_TO_CLIPBOARD").getBoolean("success"));
    }

    @Test
    public void motionReadingsGoToJsOnlyWhileListening() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // The accelerometer is added to the shadow sensor manager so the game has one to register
        // with. The event carries x 1.5, y 0 and z 9.8.
        SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[]{1.5f, 0f, 9.8f}).build();

        send("{\"msg\":\"startMotionListen\",\"args\":{}}");
        // sendSensorEventToListeners reaches only registered listeners. The idle then lets the
        // deviceMotion reply the game posts run.
        sensors.sendSensorEventToListeners(event);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject motion = reply("deviceMotion");
        assertEquals(1.5, motion.getDouble("x"), 1e-6);
        assertEquals(9.8, motion.getDouble("z"), 1e-6);

        send("{\"msg\":\"stopMotionListen\",\"args\":{}}");
        // This counts every received message, not only deviceMotion, so after stopMotionListen the
        // same event must send nothing at all to JS.
        int before = received().size();
        sensors.sendSensorEventToListeners(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, received().size());
    }

    @Test
    public void batteryIsReportedAfterTheFirstReading() throws Exception {
        send("{\"msg\":\"getBatteryInfo\",\"args\":{}}");
        // Before any ACTION_BATTERY_CHANGED broadcast the game has no reading and replies success
        // false.
        assertFalse(reply("getBatteryInfo").getBoolean("success"));

        // Level 40 on scale 50 gives 40 / 50 = 0.8, the fraction the reply must carry. The
        // charging status must come back as charging true.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // A plain, non-sticky broadcast reaches only receivers already registered, so the game
        // must be listening from launch.
        app.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        send("{\"msg\":\"getBatteryInfo\",\"args\":{}}");
        JSONObject info = reply("getBatteryInfo");
        assertTrue(info.getBoolean("success"));
        assertEquals(0.8, info.getDouble("level"), 1e-9);
        assertTrue(info.getBoolean("charging"));
    }

    @Test
    public void orientationIsSavedAndAppliedAfterTheRestart() throws Exception {
        send("{\"msg\":\"MS_GET_ORI\",\"args\":{}}");
        // Portrait is what the game reports before any MS_SET_ORI.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reply("MS_GET_ORI").getInt("orientation"));
        // The first script evaluated since launch goes through callJsSys, not callJs.
        assertEquals("callJsSys", received().get(0).getString("fn"));

        send("{\"msg\":\"MS_SET_ORI\",\"args\":{\"orientation\":" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE + "}}");
        // The restart is deferred: nothing has started when callNative returns. Only idling the
        // main looper for 100 ms brings the ProcessPhoenix launch.
        assertNull("restart waits for callNative to return", shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Intent phoenix = shadowOf(app).getNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), phoenix.getComponent().getClassName());
        // ProcessPhoenix carries the intents to relaunch in this extra, and the first must open
        // SplashActivity.
        ArrayList<Intent> restart = phoenix.getParcelableArrayListExtra("phoenix_restart_intents");
        assertEquals(SplashActivity.class.getName(), restart.get(0).getComponent().getClassName());

        // Building SplashActivity from that relaunch intent must give a landscape request at once.
        // The following MS_GET_ORI must also report landscape, so the choice outlives the restart
        // request.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart.get(0)).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, splash.getRequestedOrientation());
        send("{\"msg\":\"MS_GET_ORI\",\"args\":{}}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reply("MS_GET_ORI").getInt("orientation"));
    }
}
