/*
 * Fetches an update APK into app storage on a background thread and then starts the system package
 * installer on it through a FileProvider URI. Each URL maps to a fixed file name, so a finished
 * download is reused and a running one is not started twice. init must run before any other call,
 * since the file location and the installer both use the stored activity.
 */
package com.telrano.game.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads an update APK once (to a ".part" file, renamed when complete) and opens the package
 * installer on it.
 */
public class ApkInstaller {
    private static final String TAG = "ApkInstaller";
    private static ApkInstaller _instance = null;
    private Activity _activity;
    /** Urls whose download is running. */
    private final Set<String> _downloading = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static synchronized ApkInstaller getInstance() {
        if (_instance == null) _instance = new ApkInstaller();
        return _instance;
    }

    public void init(Activity activity) {
        _activity = activity;
    }

    public void installRemoteApk(final String url) {
        final File apk = apkFile(url);
        // A complete file from an earlier call goes straight to the installer.
        if (apk.exists()) {
            openInstaller(apk);
            return;
        }
        // add returns false while the URL is already downloading, so a repeated tap is dropped.
        if (!_downloading.add(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(apk.getPath() + ".part");
                try {
                    PatchDownloader.download(url, part);
                    // The name changes only after a full download, so a crash mid-download never
                    // leaves a file that exists() would take as ready.
                    if (!part.renameTo(apk)) {
                        throw new IOException("rename failed: " + part);
                    }
                    openInstaller(apk);
                } catch (IOException e) {
                    Logger.exception(TAG, e);
                    // The partial file is removed so the next attempt starts fresh.
                    part.delete();
                } finally {
                    // Cleared on every outcome so a failed URL can be tried again.
                    _downloading.remove(url);
                }
            }
        }).start();
    }

    public boolean isReadyToInstall(String url) {
        return apkFile(url).exists();
    }

    private File apkFile(String url) {
        // Named from the URL's hash in hex: a hashCode of -1 gives "ffffffff.apk".
        return new File(_activity.getFilesDir(), Integer.toHexString(url.hashCode()) + ".apk");
    }

    private void openInstaller(final File apk) {
        // Posted to the UI thread because the download thread also calls this.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = FileProvider.getUriForFile(_activity, _activity.getPackageName() + ".fileprovider", apk);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The read grant lets the installer open the content URI; NEW_TASK runs it in its
                // own task.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                _activity.startActivity(intent);
            }
        });
    }
}
