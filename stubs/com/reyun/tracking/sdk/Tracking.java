// Stand-in for the Reyun Tracking statistics SDK (not served by any registry): sends nothing; logs each call and keeps a readable line per call so a test can check what reached it.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracking {
    /** One line per call, e.g. "setPayment o1 weixinpay CNY 6.0". */
    public static final List<String> calls = new ArrayList<>();

    private static void record(String line) {
        Log.i("Tracking", line);
        calls.add(line);
    }

    public static void setDebugMode(boolean debug) {
        record("setDebugMode " + debug);
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        record("initWithKeyAndChannelId " + appKey + " " + channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("setRegisterWithAccountID " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("setLoginSuccessBusiness " + accountId);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        record("setPayment " + transactionId + " " + paymentType + " " + currencyType + " " + currencyAmount);
    }

    public static void exitSdk() {
        record("exitSdk");
    }
}
