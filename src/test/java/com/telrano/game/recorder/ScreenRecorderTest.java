/*
 * Checks the screen-recording flow the scripts drive. startRecord asks the system for capture
 * consent, and the consent result decides startRecordComplete. stopRecord, saveToPhoto and
 * shareVideo then act on the recorded file through ScreenRecorder's singleton. answer is the
 * shared first step, and only a result whose extras hold a projection binder lets recording start.
 */
package com.telrano.game.recorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.grinning.gama.fsmj.R;
import com.telrano.game.GameTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class ScreenRecorderTest extends GameTest {
    /** Asks consent and answers it; returns the startRecordComplete success flag. */
    private boolean answer(int resultCode, Intent data) throws Exception {
        // Clearing first means a round that sends no startRecordComplete fails on a null reply,
        // instead of quietly reading an earlier round's answer.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        send("{\"msg\":\"startRecord\",\"args\":{}}");
        Intent consent = shadowOf(app).getNextStartedActivityForResult().intent;
        // Comparing components against the system's own createScreenCaptureIntent proves the game
        // asked for capture consent and not some other activity.
        assertEquals(app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent(),
                consent.getComponent());
        // receiveResult hands the code and data to the activity's onActivityResult, as the consent
        // screen would on closing.
        shadowOf(app).receiveResult(consent, resultCode, data);
        return reply("startRecordComplete").getBoolean("success");
    }

    @Test
    public void refusedOrBrokenConsentFailsAndNothingToShare() throws Exception {
        // A cancelled consent must fail.
        assertFalse(answer(Activity.RESULT_CANCELED, null));
        // consent without a projection: getMediaProjection gives null -> failure
        assertFalse(answer(Activity.RESULT_OK, new Intent()));
        // After both consents failed, stop and save must insert nothing into MediaStore, and share
        // must show the record_not_support toast instead of a chooser.
        send("{\"msg\":\"stopRecord\",\"args\":{}}");
        send("{\"msg\":\"saveToPhoto\",\"args\":{}}");
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        send("{\"msg\":\"shareVideo\",\"args\":{}}");
        assertEquals(app.getString(R.string.record_not_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordStopSaveAndShare() throws Exception {
        // The system's projection binder, stood in by a proxy whose calls do nothing.
        Binder binder = new Binder();
        // The proxy answers asBinder with the binder, and false, 0 or null for every other method.
        // That is enough for the framework to wrap it as a projection.
        IMediaProjection fake = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> m.getName().equals("asBinder") ? binder
                        : m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null);
        // attachInterface makes the binder's queryLocalInterface return the proxy, so the
        // framework calls it directly rather than through a transaction.
        binder.attachInterface(fake, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        assertTrue(answer(Activity.RESULT_OK, new Intent().putExtras(extras)));
        // No video URI exists until stopRecord.
        assertNull(ScreenRecorder.getInstance().getRecentVideoUri());

        send("{\"msg\":\"stopRecord\",\"args\":{}}");
        Uri video = ScreenRecorder.getInstance().getRecentVideoUri();
        // The URI comes from the package's FileProvider authority, and its last segment names the
        // file in the external Movies folder.
        assertEquals(app.getPackageName() + ".fileprovider", video.getAuthority());
        // MediaRecorder is a stand-in that writes nothing: put the bytes it would have written
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), video.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three known bytes let the save be checked byte for byte.
            out.write("mp4".getBytes());
        }
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Robolectric numbers inserted rows from 1, so this stream receives whatever the game
        // writes after its first insert into the video collection.
        resolver.registerOutputStream(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        send("{\"msg\":\"saveToPhoto\",\"args\":{}}");
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("video/mp4", insert.getContentValues().getAsString(MediaStore.Video.Media.MIME_TYPE));
        // The save must insert one row into external video, typed video/mp4 under relative path
        // Movies, then copy the file's bytes into it.
        assertEquals("Movies", insert.getContentValues().getAsString(MediaStore.Video.Media.RELATIVE_PATH));
        assertEquals("mp4", saved.toString());

        send("{\"msg\":\"shareVideo\",\"args\":{}}");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // shareVideo starts a chooser that wraps the share intent in EXTRA_INTENT, and that
        // intent's stream must be the URI stopRecord produced.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(video, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
