package com.telrano.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.telrano.game.activity.SplashActivity;
import com.telrano.game.utils.NativeCall;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game as the launcher does (SplashActivity, then AppActivity) and talks to it as the
 * game's scripts do: callNative in, what reached JS out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /** The engine's GL thread, from which the scripts call callNative: a thread with no Looper. */
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread gl = new Thread(r, "GLThread");
        gl.setDaemon(true);
        return gl;
    });

    protected AppActivity app;

    @Before
    public void startGame() {
        app = launch();
    }

    public static AppActivity launch() {
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        try {
            // FileProvider caches each authority's roots for the process; every test has new app folders
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(AppActivity.class, next).setup().get();
    }

    /** Sends one message as the scripts would and runs what it posted to the UI thread. */
    public static boolean send(String json) {
        boolean ok = NativeCall.callNative(json);
        shadowOf(Looper.getMainLooper()).idle();
        return ok;
    }

    /** Sends one message from the GL thread, as the engine does, and runs what it posted to the UI thread. */
    public static boolean sendFromGlThread(String json) throws Exception {
        boolean ok = GL_THREAD.submit(() -> NativeCall.callNative(json)).get();
        shadowOf(Looper.getMainLooper()).idle();
        return ok;
    }

    /** Every message that reached JS, as {"fn": callJs or callJsSys, "msg", "args"}. */
    public static List<JSONObject> received() {
        List<JSONObject> out = new ArrayList<>();
        try {
            for (String script : new ArrayList<>(Cocos2dxJavascriptJavaBridge.evaluated)) {
                int open = script.indexOf("('");
                String body = script.substring(open + 2, script.lastIndexOf("')"))
                        .replace("\\'", "'").replace("\\\\", "\\");
                out.add(new JSONObject(body).put("fn", script.substring("cc.native.".length(), open)));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** The args of the last message named msg, or null when none came. */
    public static JSONObject reply(String msg) {
        JSONObject last = null;
        for (JSONObject one : received()) {
            if (msg.equals(one.optString("msg"))) {
                last = one.optJSONObject("args");
            }
        }
        return last;
    }
}
