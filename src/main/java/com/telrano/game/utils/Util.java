/*
 * Static helpers with no state of their own, covering package version lookup, UI-thread toasts,
 * vibration across API levels, clipboard copy and the saved screen orientation. The orientation
 * lives in the app's private SharedPreferences file named after the package. The reader and the
 * writer use the same file and key, so getSavedOrientationType returns whatever
 * saveOrientationType last stored.
 */
package com.telrano.game.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

public class Util {
    private static final String TAG = "Util";
    private static final String PREFS_ORIENTATION = "orientationType";

    public static int getVersionCode(Context ctx) {
        try {
            // versionCode is the manifest's integer version. If the package lookup fails, the
            // result is 0.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.exception(TAG, e);
            return 0;
        }
    }

    public static String getVersionName(Context ctx) {
        try {
            // If the lookup fails, the result is an empty string.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.exception(TAG, e);
            return "";
        }
    }

    /**
     * Shown from the UI thread, since callNative runs on the engine's thread.
     */
    public static void ToastShort(final Activity activity, final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void vibrate(Context ctx, long milliseconds) {
        // If the system has no vibrator service, this is null and the call does nothing.
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // From API 26 the duration goes through a one-shot VibrationEffect at default strength,
        // and older releases use the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    public static boolean copyToClipboard(Context ctx, String text) {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        // The text also serves as the clip's label. The method returns false only when no
        // clipboard service exists.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        return true;
    }

    /**
     * An ActivityInfo.SCREEN_ORIENTATION_* value, portrait until MS_SET_ORI saves another.
     */
    public static int getSavedOrientationType(Context ctx) {
        // Same file and key as saveOrientationType. AppActivity passes the value straight to
        // setRequestedOrientation.
        return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE)
                .getInt(PREFS_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Written at once, because the process is restarted right after.
     */
    public static void saveOrientationType(Context ctx, int orientation) {
        // commit blocks until the value is on disk, unlike apply, and its boolean result is
        // ignored.
        ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE)
                .edit().putInt(PREFS_ORIENTATION, orientation).commit();
    }
}
