// Stand-in for the TapTap moment SDK (not served by any registry): records what it is asked and keeps the callback so a test can answer as TapTap would.
package com.tapsdk.moment;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TapMoment {

    public interface TapMomentCallback {
        void onCallback(int code, String msg);
    }

    /** Same value as android's ActivityInfo.SCREEN_ORIENTATION_SENSOR. */
    public static final int ORIENTATION_SENSOR = 4;

    /** The callback given to setCallback, on which a test calls onCallback(code, msg). */
    public static TapMomentCallback callback;
    /** One readable line per call, e.g. "directlyOpen 4 tap://moment/scene/ {scene_id=s1}". */
    public static final List<String> calls = new ArrayList<>();

    public static void init(Activity activity, String clientId) {
        calls.add("init " + clientId);
    }

    public static void setCallback(TapMomentCallback momentCallback) {
        callback = momentCallback;
    }

    public static void directlyOpen(int orientation, String page, Map<String, String> extras) {
        calls.add("directlyOpen " + orientation + " " + page + " " + extras);
    }

    public static void close() {
        calls.add("close");
    }

    public static void fetchNotification() {
        calls.add("fetchNotification");
    }
}
