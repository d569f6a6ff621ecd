package com.telrano.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: launches the game under Robolectric, sends each line of the file named by
 * -Dmessages to NativeCall.callNative from a GL thread as the game's scripts would, and prints
 * callNative's answer, every message that reached JS, what the music player plays and every
 * activity, dialog and toast the game showed. In the phone's place it sends the sticky battery
 * broadcast and lets the media player know every file. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameRunner {
    @Test
    public void run() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AppActivity app = GameTest.launch();
        System.out.println("game started: " + Cocos2dxJavascriptJavaBridge.evaluated.size() + " message(s) to JS on start");
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("battery sent: level 80/100, charging");
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        Object dialog = null;
        String music = "nothing";
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            System.out.println("callNative: " + GameTest.sendFromGlThread(line));
            // replies may come from the UI thread or a download thread a little later
            for (int quiet = 0, seen = -1; quiet < 3; ) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                Thread.sleep(100);
                int now = Cocos2dxJavascriptJavaBridge.evaluated.size();
                quiet = now == seen ? quiet + 1 : 0;
                seen = now;
            }
            List<String> scripts = Cocos2dxJavascriptJavaBridge.evaluated;
            synchronized (scripts) {
                for (String script : scripts) {
                    System.out.println("  JS <- " + script);
                }
                scripts.clear();
            }
            MediaPlayer player = players.isEmpty() ? null : players.get(players.size() - 1);
            String now = player == null || shadowOf(player).getState() != ShadowMediaPlayer.State.STARTED ? "nothing"
                    : source.get(shadowOf(player).getDataSource()) + " at volume " + shadowOf(player).getLeftVolume();
            if (!now.equals(music)) {
                System.out.println("  music: " + (music = now));
            }
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("  started: " + started);
            }
            if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("  dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            }
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
        }
    }
}
