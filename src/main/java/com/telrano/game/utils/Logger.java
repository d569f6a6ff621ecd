package com.telrano.game.utils;

import android.util.Log;

/**
 * Log helpers used across the game's Java side.
 */
public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void exception(String tag, Exception e) {
        Log.e(tag, e.toString(), e);
    }
}
