/*
 * Robolectric tests that drive the game's native bridge end to end. Each test sends a JSON command
 * string with msg and args through send, then checks what came back: replies pushed to JS, started
 * intents, dialogs, media players and permission requests. The assertions show that send returns
 * whether a command was accepted, that reply(name) returns a message's payload or null when none
 * arrived, and that received lists the pushed messages with their msg and fn fields.
 */
package com.telrano.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.taptap.sdk.TapLoginHelper;
import com.telrano.game.activity.SplashActivity;
import com.telrano.game.audio.SoundMgr;
import com.telrano.game.fragment.SplashFragment;
import com.telrano.game.permission.PermissionListener;
import com.telrano.game.permission.PermissionMgr;
import com.telrano.game.recorder.ScreenRecorder;
import com.telrano.game.sdkcommon.SDKUser;
import com.telrano.game.utils.NativeCall;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

public class CoreTest extends GameTest {

    @Test
    public void appStartShowsSplashThenRunsTheGameWithEverythingWired() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SplashFragment);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advances the paused main looper's clock, which runs the delayed launch.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        assertSame(app, AppActivity.getInstance());
        assertEquals("placeholder_tap_client_id", TapLoginHelper.clientId);
        assertNotNull(ScreenRecorder.getInstance());
        assertTrue(send("{\"msg\":\"MS_GET_LOCALE\",\"args\":{}}"));
        assertEquals("US", reply("MS_GET_LOCALE").optString("country"));
        assertEquals("en", reply("MS_GET_LOCALE").optString("language"));
    }

    @Test
    public void badInputIsRefusedAndNothingBreaks() {
        assertFalse(send("{\"msg\":\"noSuchCommand\",\"args\":{}}"));
        assertFalse(send("{\"msg\":"));
        assertFalse(send("{\"msg\":\"MS_GET_LOCALE\"}"));
        assertTrue(received().isEmpty());
        assertTrue(send("{\"msg\":\"MS_GET_LOCALE\",\"args\":{}}"));
        assertNotNull(reply("MS_GET_LOCALE"));
    }

    @Test
    public void logoutAndUserInfoArePushedToJs() throws Exception {
        send("{\"msg\":\"MS_LOGOUT\",\"args\":{}}");
        assertTrue(reply("logout").getBoolean("success"));
        // The logout reply goes through the callJsSys function.
        assertEquals("callJsSys", received().get(0).getString("fn"));

        SDKUser user = new SDKUser();
        user.channelUserID = "u1";
        NativeCall.getInstance().reportUserInfo(user);
        // Idling is needed before the reply appears, so reportUserInfo delivers its message
        // through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u1", reply("reportUserInfo").getJSONObject("info").getString("channelUserID"));
    }

    @Test
    public void whatThisChannelDoesNotServeAnswersNo() throws Exception {
        send("{\"msg\":\"androidRequestProducts\",\"args\":{\"productIds\":[\"gem6\"]}}");
        assertFalse(reply("androidGetProducts").getBoolean("success"));
        send("{\"msg\":\"MS_SHARE_BY_ARGS\",\"args\":{}}");
        assertFalse(reply("shareByParam").getBoolean("success"));
        send("{\"msg\":\"isTourist\",\"args\":{}}");
        assertFalse(reply("isTourist").getBoolean("isTourist"));
        send("{\"msg\":\"bindAcc\",\"args\":{}}");
        assertFalse(reply("bindAccDone").getBoolean("success"));
        send("{\"msg\":\"verifyFatigue\",\"args\":{}}");
        assertFalse(reply("verifyFatigue").getBoolean("success"));

        String role = "{\"userId\":\"u1\",\"userName\":\"n\",\"level\":3,\"serverId\":1,\"serverName\":\"s1\"}";
        // Role and notification commands all take the same role object. The test only checks that
        // each one is accepted.
        for (String cmd : new String[]{"MS_ENTERGAME", "MS_CREATEROLE", "MS_LEVELUP", "MS_PLATFORM_ACHI_DONE",
                "showGameCenterAchievement", "onShowLoading", "createNotify", "removeNotify", "pushCid"}) {
            assertTrue(cmd, send("{\"msg\":\"" + cmd + "\",\"args\":" + role + "}"));
        }
        assertTrue(send("{\"msg\":\"pushSilentTime\",\"args\":{\"begin\":22,\"duration\":8}}"));
        // pushCid was among the commands sent, yet no reply named pushCid appears.
        assertNull("no push service, so no cid", reply("pushCid"));
    }

    @Test
    public void shareLinkOpensTheShareSheet() throws Exception {
        send("{\"msg\":\"MS_SHARE_LINK\",\"args\":{\"title\":\"来玩\",\"link\":\"https://example.com/g\"}}");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("来玩 https://example.com/g", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(reply("shareLinkComplete").getBoolean("success"));
    }

    /** Answers the pending permission request as the system does; with no names, it was interrupted. */
    private void answerPermissions(String[] names, int[] results) {
        // Feeds the answer back as Robolectric's permission controller would, with names and grant
        // codes as extras of the data intent.
        shadowOf(app).receiveResult(new Intent("android.content.pm.action.REQUEST_PERMISSIONS")
                .setPackage("org.robolectric.permissioncontroller"), android.app.Activity.RESULT_OK, names == null ? null
                : new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void permissionsAreAskedOnceAndRefusalsRemembered() {
        send("{\"msg\":\"initSdkPerm\",\"args\":{}}");
        int interrupted = shadowOf(app).getLastRequestedPermission().requestCode;
        answerPermissions(null, null);
        send("{\"msg\":\"initSdkPerm\",\"args\":{}}");
        int code = shadowOf(app).getLastRequestedPermission().requestCode;
        assertNotEquals("an interrupted request is asked again", interrupted, code);
        String[] asked = shadowOf(app).getLastRequestedPermission().requestedPermissions;
        List<String> names = java.util.Arrays.asList(asked);
        assertTrue(names.contains("android.permission.READ_PHONE_STATE"));
        assertTrue("ads network's too", names.contains("android.permission.ACCESS_FINE_LOCATION"));
        assertEquals("asked once each", new java.util.HashSet<>(names).size(), asked.length);

        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // A direct call with a code no request used, which must not be taken as this session's
        // answer.
        app.onRequestPermissionsResult(code + 1000, asked, refused);
        assertFalse("another code's answer is not this session's",
                app.getSharedPreferences(app.getPackageName(), 0).contains("refuse_perm"));
        answerPermissions(asked, refused);
        // Lets anything the answer posted run before the next request.
        shadowOf(Looper.getMainLooper()).idle();

        send("{\"msg\":\"initSdkPerm\",\"args\":{}}");
        // The last requested code is unchanged, so no new system request was made.
        assertEquals("refused ones are not asked again", code, shadowOf(app).getLastRequestedPermission().requestCode);

        // a session with a refused one, alone and beside one the user grants now
        List<String> told = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                told.add("granted");
            }

            @Override
            public void onPermissionDenied() {
                told.add("denied");
            }
        };
        String phone = "android.permission.READ_PHONE_STATE", mic = "android.permission.RECORD_AUDIO";
        // The first session holds only the refused permission. The second adds the microphone and
        // is answered with just the microphone granted, yet both report denied.
        PermissionMgr.getInstance().buildPermissionRequestSession(new String[] {phone}).onPermission(listener).start();
        PermissionMgr.getInstance().buildPermissionRequestSession(new String[] {phone, mic}).onPermission(listener).start();
        answerPermissions(new String[] {mic}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("a refused one is still missing", "[denied, denied]", told.toString());
    }

    @Test
    public void musicAndSoundsPlayFromDownloadedFilesFirst() throws Exception {
        // The downloaded files are empty. Registering media info for the music path (1000 ms long,
        // no preparation delay) lets ShadowMediaPlayer prepare it.
        File cache = new File(app.getFilesDir(), "tcg-remote-assets/audio");
        cache.mkdirs();
        String bgm = new File(cache, "bgm.mp3").getPath();
        String hit = new File(cache, "hit.ogg").getPath();
        new File(bgm).createNewFile();
        new File(hit).createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bgm), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the newest one is the music
        // player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        send("{\"msg\":\"playMusic\",\"args\":{\"sound\":\"audio/bgm.mp3\",\"volume\":0.5}}");
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer music = players.get(players.size() - 1);
        // The data source is the downloaded file rather than the asset, which shows the files
        // folder is checked first.
        assertEquals(DataSource.toDataSource(bgm), shadowOf(music).getDataSource());
        assertTrue(music.isPlaying());
        send("{\"msg\":\"setMusicVolume\",\"args\":{\"volume\":2}}");
        // A requested volume of 2 ends up as 1 on the player.
        assertEquals(1f, shadowOf(music).getLeftVolume(), 0f);
        send("{\"msg\":\"stopMusic\",\"args\":{}}");
        // stopMusic releases the player, so its state is END rather than STOPPED.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());

        send("{\"msg\":\"releaseAllSound\",\"args\":{}}");
        send("{\"msg\":\"playSound\",\"args\":{\"sound\":\"audio/hit.ogg\",\"volume\":1,\"cache\":true}}");
        // soundPool is private, so reflection reads it to reach its shadow.
        Field pool = SoundMgr.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((android.media.SoundPool) pool.get(SoundMgr.getInstance()));
        // The shadow pool finishes loading only when told to. Playback is expected once the load
        // is reported.
        sounds.notifyPathLoaded(hit, true);
        assertTrue(sounds.wasPathPlayed(hit));

        // a sound from the bundle (any asset does) keeps no descriptor open; Robolectric's openFd
        // itself leaves one a call until GC
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 10; i++) {
            assertTrue(send("{\"msg\":\"playSound\",\"args\":{\"sound\":\"native_funcs.json\",\"volume\":1,\"cache\":false}}"));
            send("{\"msg\":\"releaseAllSound\",\"args\":{}}");
        }
        assertTrue(new File("/proc/self/fd").list().length - open < 15);
    }

    @Test
    public void exitDialogAndBackKeyGoToJs() throws Exception {
        // Cancel closes the exit dialog and sends nothing. Confirm answers exitGame with success.
        assertTrue(sendFromGlThread("{\"msg\":\"exitGame\",\"args\":{}}"));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue("cancel stays silent", received().isEmpty());

        sendFromGlThread("{\"msg\":\"exitGame\",\"args\":{}}");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reply("exitGame").getBoolean("success"));

        // The back key reaches JS as onBackPressed through callJsSys, and the activity keeps
        // running.
        app.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject last = received().get(received().size() - 1);
        assertEquals("onBackPressed", last.getString("msg"));
        assertEquals("callJsSys", last.getString("fn"));
        assertFalse(app.isFinishing());
    }
}
