/*
 * Runs a patch download on a background thread. The worker fetches the URL into a temporary file
 * in the cache directory, extracts each entry under the destination folder, deletes the temporary
 * file, and then reports the outcome to the scripts through NativeCall. init must be called with a
 * context before downloadPatch, since the worker uses that context for both the cache and files
 * directories.
 */
package com.telrano.game.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads a zip patch and unpacks it into files/tcg-remote-assets/<dir>, where MusicMgr and
 * SoundMgr look before the bundled assets. Replies MS_PATCH with success.
 */
public class PatchDownloader {
    private static final String TAG = "PatchDownloader";
    private static PatchDownloader _instance = null;
    /**
     * Set by init and read from the worker thread. It is null until init runs.
     */
    private Context _context;

    public static synchronized PatchDownloader getInstance() {
        if (_instance == null) _instance = new PatchDownloader();
        return _instance;
    }

    public void init(Context ctx) {
        _context = ctx;
    }

    public void downloadPatch(final String url, final String dir) {
        // Network and disk work stay off the calling thread. The method returns at once, and the
        // result arrives only as the later MS_PATCH message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                File zip = null;
                try {
                    // The temporary name gets a random part, so concurrent downloads do not share
                    // a file.
                    zip = File.createTempFile("patch", ".zip", _context.getCacheDir());
                    download(url, zip);
                    unzip(zip, new File(_context.getFilesDir(), "tcg-remote-assets/" + dir));
                    // Set only after both download and extraction finish. An IOException at any
                    // step leaves it false.
                    success = true;
                } catch (IOException e) {
                    Logger.exception(TAG, e);
                }
                // Null only if createTempFile itself threw. Otherwise the zip is removed whether
                // or not extraction worked.
                if (zip != null) {
                    zip.delete();
                }
                try {
                    JSONObject args = new JSONObject();
                    args.put("success", success);
                    JSONObject json = new JSONObject();
                    json.put("msg", "MS_PATCH");
                    json.put("args", args);
                    // Sent after success and failure alike whenever the JSON builds. For example,
                    // a failed download sends {"msg":"MS_PATCH","args":{"success":false}}.
                    NativeCall.getInstance().callJs(json.toString());
                } catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }
        }).start();
    }

    /** Saves url to dest; anything but HTTP 200 is an IOException. Also used by ApkInstaller. */
    static void download(String url, File dest) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode performs the request. A 404 or any other non-200 code throws before
            // dest is opened for writing.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                copy(in, out);
            }
        } finally {
            // Runs after the streams close, on success and on failure.
            conn.disconnect();
        }
    }

    private static void unzip(File zip, File root) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names resolve relative to root, so an entry audio/bgm.mp3 lands in
                // root/audio/bgm.mp3.
                File file = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for files too, because a zip need not list directory
                // entries before the files inside them.
                file.getParentFile().mkdirs();
                // An existing file at that path is overwritten, so a later patch replaces earlier
                // copies.
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
