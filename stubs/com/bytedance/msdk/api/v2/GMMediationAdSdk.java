// Stand-in for the GroMore ad SDK entry point (not served by any registry): fetches no config; keeps what it is given so a test can answer as the service would.
package com.bytedance.msdk.api.v2;

import android.content.Context;

public class GMMediationAdSdk {
    /** Whether the remote config was fetched; false because this stand-in never fetches it. A test may set it. */
    public static boolean configLoaded;
    /** The registered config callback, on which a test calls configLoad(); null when none. */
    public static GMSettingConfigCallback configCallback;

    public static void initialize(Context context, GMAdConfig adConfig) {
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        configCallback = callback;
    }

    public static void unregisterConfigCallback(GMSettingConfigCallback callback) {
        if (configCallback == callback) {
            configCallback = null;
        }
    }
}
