// Stand-in for the TapAd SDK entry point (not served by any registry): keeps the configuration it is given.
package com.tapsdk.tapad;

import android.content.Context;

public class TapAdSdk {
    /** The configuration given to init; null until init is called. */
    public static TapAdConfig config;

    public static void init(Context context, TapAdConfig tapAdConfig) {
        config = tapAdConfig;
    }
}
