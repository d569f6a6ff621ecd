/*
 * Runs the game's downloads against a local JDK HttpServer. The server answers each request path
 * with bytes from files, or 404 when none are registered. hits counts requests so a test can prove
 * a second fetch never happened. held lets a test stall every answer until it counts the latch
 * down. Downloads finish off the UI thread and their replies are posted to it, so results are
 * polled with await rather than read right after send.
 */
package com.telrano.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telrano.game.GameTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class DownloadTest extends GameTest {
    /**
     * Maps a request path to its response body, filled by each test before it sends a message.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private final AtomicInteger hits = new AtomicInteger();
    /** The server answers once this is open. */
    private volatile CountDownLatch held = new CountDownLatch(0);
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the OS pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            try {
                // The starting latch has count zero, so requests pass at once. A test that swaps
                // in a latch of one holds every request here until countDown, or for at most 5 s.
                held.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = files.get(ex.getRequestURI().getPath());
            // A length of -1 tells HttpServer the response has no body, which is how a 404 goes
            // out here.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Delay 0 stops the server at once, freeing its port before the next test creates its own
        // server.
        server.stop(0);
    }

    /** Runs the UI thread until what() gives something, for up to 5 s. */
    private static <T> T await(Supplier<T> what) throws Exception {
        // 100 rounds of an idle plus a 50 ms sleep give a budget of about 5 s. The idle is needed
        // because replies are posted to the UI thread.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T got = what.get();
            if (got != null) return got;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static String patch(String url) {
        // The dir arg is audio, so the unpacked entries land under tcg-remote-assets/audio in the
        // files folder.
        return "{\"msg\":\"MS_PATCH\",\"args\":{\"url\":\"" + url + "\",\"dir\":\"audio\"}}";
    }

    @Test
    public void patchIsUnpackedWhereSoundsAreLookedFor() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A one-entry zip: hit.ogg, holding three bytes.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("hit.ogg"));
            zip.write("ogg".getBytes());
        }
        files.put("/p.zip", bytes.toByteArray());
        send(patch(base + "/p.zip"));
        assertTrue(await(() -> reply("MS_PATCH")).getBoolean("success"));
        assertTrue(new File(app.getFilesDir(), "tcg-remote-assets/audio/hit.ogg").exists());

        // Clearing logs first ties the cache message found below to this playSound alone.
        ShadowLog.clear();
        assertTrue(send("{\"msg\":\"playSound\",\"args\":{\"sound\":\"audio/hit.ogg\",\"volume\":1,\"cache\":false}}"));
        // The sound tag must log load from cache, which shows playSound resolved audio/hit.ogg to
        // the unpacked file.
        assertTrue(ShadowLog.getLogsForTag("sound").stream().anyMatch(l -> l.msg.equals("load from cache")));
    }

    @Test
    public void missingOrBrokenPatchRepliesFailure() throws Exception {
        send(patch(base + "/none.zip"));
        // A 404 must reply failure.
        assertFalse(await(() -> reply("MS_PATCH")).getBoolean("success"));

        // Without this clear, await would return the first failure at once instead of waiting for
        // the second MS_PATCH.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        files.put("/bad.zip", "not a zip".getBytes());
        send(patch(base + "/bad.zip"));
        assertFalse(await(() -> reply("MS_PATCH")).getBoolean("success"));
    }

    @Test
    public void apkIsDownloadedOnceThenInstallerOpens() throws Exception {
        String url = base + "/game.apk";
        String ready = "{\"msg\":\"apkUpdateReady\",\"args\":{\"url\":\"" + url + "\"}}";
        String update = "{\"msg\":\"apkUpdate\",\"args\":{\"url\":\"" + url + "\"}}";
        files.put("/game.apk", "apk".getBytes());
        send(ready);
        // isReady is false before any download.
        assertFalse(reply("apkUpdateReady").getBoolean("isReady"));

        // Drops anything started earlier, so await returns only the installer intent.
        shadowOf(app).clearNextStartedActivities();
        // Holding the server keeps the first download running while the second apkUpdate arrives.
        held = new CountDownLatch(1);
        send(update);
        send(update); // while the first download is still running
        held.countDown();
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under the package's FileProvider authority.
        assertEquals("com.grinning.gama.fsmj.fileprovider", install.getData().getAuthority());
        // One hit across both apkUpdate sends shows the second did not start its own fetch.
        assertEquals(1, hits.get());
        send(ready);
        assertTrue(reply("apkUpdateReady").getBoolean("isReady"));

        // already there: the installer opens at once, nothing is fetched again
        shadowOf(app).clearNextStartedActivities();
        // With the apk already saved, the installer starts during send itself, so no await is
        // needed and hits stays at one.
        send(update);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(1, hits.get());
    }
}
