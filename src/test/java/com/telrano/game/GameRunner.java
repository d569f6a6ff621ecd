package com.telrano.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telrano.game.utils.NativeCall;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the game under Robolectric, sends each line of the file named by
 * -Dmessages to NativeCall.callNative as the game's scripts would, and prints callNative's answer,
 * every message that reached JS and every activity, dialog and toast the game showed. Not part
 * of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameRunner {
    @Test
    public void run() throws Exception {
        AppActivity app = GameTest.launch();
        System.out.println("game started: " + Cocos2dxJavascriptJavaBridge.evaluated.size() + " message(s) to JS on start");
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        Object dialog = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            System.out.println("callNative: " + NativeCall.callNative(line));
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
