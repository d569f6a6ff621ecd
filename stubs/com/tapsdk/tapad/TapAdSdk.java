// Stand-in for the TapAd SDK entry point (not served by any registry): nothing to set up here.
package com.tapsdk.tapad;

import android.content.Context;

public class TapAdSdk {
    public static void init(Context context, TapAdConfig tapAdConfig) {
    }
}
