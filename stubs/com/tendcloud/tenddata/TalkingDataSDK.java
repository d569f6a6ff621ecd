// Stand-in for the TalkingData statistics SDK (not served by any registry): sends nothing; logs each call and keeps a readable line per call so a test can check what reached it.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataSDK {
    /** One line per call, e.g. "onRegister acc1", "onLogin acc1 name". */
    public static final List<String> calls = new ArrayList<>();

    private static void record(String line) {
        Log.i("TalkingDataSDK", line);
        calls.add(line);
    }

    public static void init(Context context, String appId, String channelId, String custom) {
        record("init " + appId + " " + channelId + " " + custom);
    }

    public static void onRegister(String accountId, TalkingDataProfile profile, String invitationCode) {
        record("onRegister " + accountId);
    }

    public static void onLogin(String accountId, TalkingDataProfile profile) {
        record("onLogin " + accountId + " " + profile.getName());
    }
}
