/*
 * Drives login, statistics, rewarded ads and TapTap moments through the game, with the SDK classes
 * recording calls and exposing callbacks in static fields. Each test plays the service's side by
 * invoking those callbacks, then reads the game's reply to JS. Settings come from manifest
 * meta-data. A test that changes them calls restart, which also clears TapTapWrapper's singleton
 * so TapTap is set up again. The wake-lock checks expect a lock to be held only while a rewarded
 * ad is showing.
 */
package com.telrano.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.reyun.tracking.sdk.Tracking;
import com.tapsdk.moment.TapMoment;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.telrano.game.GameTest;
import com.telrano.sdks.taptap.TapTapWrapper;
import com.tendcloud.tenddata.TalkingDataSDK;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/** What runs through the outside SDKs' stand-ins, answered here as each service would. */
public class StandInSdksTest extends GameTest {
    /**
     * The messages use single quotes, which org.json's parser accepts as string delimiters.
     */
    private static final String LOGIN = "{'msg':'MS_LOGIN','args':{'sdkType':'taptap','noCache':true}}";
    /**
     * adUnitId 2002 is the value the tapadn test expects as the ad request's spaceId.
     */
    private static final String CONFIG =
            "{'appId':'1001','userId':'u1','adUnitId':'2002','channel':'grinning','subChannel':'taptap'}";
    private static final String IS_READY = "{'msg':'MS_IS_AD_READY','args':{'adsId':'p1'}}";
    private static final String SHOW = "{'msg':'MS_SHOW_RWD_AD','args':{'adsId':'p1'}}";

    /** The manifest's meta-data, as the package manager hands it to the game at its next start. */
    private Bundle metaData() {
        // getInternalMutablePackageInfo returns the shadow's own package info. Puts and removes on
        // this bundle therefore change what later starts read.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    /** A new start of the game, in a new process: TapTap's state from the last start is gone. */
    private void restart() throws Exception {
        // Nulling _instance throws away the earlier wrapper, so the next launch cannot reuse
        // TapTap state built from the old meta-data.
        Field instance = TapTapWrapper.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = launch();
    }

    @Test
    public void taptapLogin() throws Exception {
        send(LOGIN);
        // The profile must be set before onLoginSuccess, because the reply's channelUserID and
        // channelUserName come from it.
        TapLoginHelper.currentProfile = new Profile("id1", "name1", "a1");
        TapLoginHelper.loginCallback.onLoginSuccess(new AccessToken());
        JSONObject r = reply("loginDone");
        assertTrue(r.getBoolean("success"));
        JSONObject info = r.getJSONObject("info");
        assertEquals("id1", info.getString("channelUserID"));
        assertEquals("name1", info.getString("channelUserName"));
        assertEquals("TapTap", info.getString("loginChannel"));
        assertEquals("TapTap", info.getString("tdChannelID"));

        send(LOGIN);
        // A cancelled login must reply with this cancel reason string.
        TapLoginHelper.loginCallback.onLoginCancel();
        assertEquals("取消登录", reply("loginDone").getString("reason"));

        // without a TapTap client id, TapTap is not started; an absent key is no id either
        String clientId = metaData().getString("TAP_CLIENT_ID");
        // Both an empty client id and a missing REN_YUN_APPKEY are set here. After the restart the
        // login fails at once with the parameter-error reason, with no callback needed.
        metaData().putString("TAP_CLIENT_ID", "");
        metaData().remove("REN_YUN_APPKEY");
        restart();
        send(LOGIN);
        // Comparing the whole JSON string checks that the failure carries success and reason and
        // nothing else.
        assertEquals("{\"success\":false,\"reason\":\"TapTap参数错误\"}", reply("loginDone").toString());

        // TAPTAP_GH true: every login must pass TapTap's test-qualification check
        metaData().putString("TAP_CLIENT_ID", clientId);
        // The client id is put back so TapTap starts again, and only the TAPTAP_GH flag differs
        // from the first login.
        metaData().putBoolean("TAPTAP_GH", true);
        restart();
        send(LOGIN);
        TapLoginHelper.currentProfile = new Profile("id1", "name1", "a1");
        TapLoginHelper.loginCallback.onLoginSuccess(new AccessToken());
        // A false qualification answer after a successful login turns the result into a failure
        // with the no-qualification reason.
        TapLoginHelper.qualificationCallback.onSuccess(false);
        assertEquals("您还没有获得篝火测试资格", reply("loginDone").getString("reason"));
    }

    @Test
    public void statisticsReachTrackingAndTalkingData() {
        // Both call lists are static and survive between tests, so they are cleared before the
        // three stats.
        Tracking.calls.clear();
        TalkingDataSDK.calls.clear();
        send("{'msg':'MS_SDK_STAT','args':{'type':1,'param':{'accountId':'a1'}}}");
        send("{'msg':'MS_SDK_STAT','args':{'type':2,'param':{'accountId':'a1','name':'n1'}}}");
        send("{'msg':'MS_SDK_STAT','args':{'type':3,'param':{'orderId':'o1','currency':'CNY','amount':6}}}");
        // Type 1 maps to register, 2 to login and 3 to payment. Payment reaches Tracking only,
        // with weixinpay as the channel and 6 printed as 6.0. TalkingData gets register and login
        // only.
        assertEquals("[setRegisterWithAccountID a1, setLoginSuccessBusiness a1, setPayment o1 weixinpay CNY 6.0]",
                Tracking.calls.toString());
        assertEquals("[onRegister a1, onLogin a1 n1]", TalkingDataSDK.calls.toString());
    }

    @Test
    public void tapadnRewardedAd() throws Exception {
        // Showing before MS_INIT_AD must still return true from callNative.
        assertTrue("shown before the ads are set up", send(SHOW));
        send("{'msg':'MS_INIT_AD','args':" + CONFIG + "}");
        assertEquals(2002, TapAdNative.lastRequest.spaceId);
        send(IS_READY);
        // success false with errcode 0 is the answer for an ad that has not loaded.
        assertEquals("{\"success\":false,\"errcode\":0}", reply("adsReady").toString());
        // nothing loaded: no reward, and the wake lock is not kept
        send(SHOW);
        assertFalse(reply("finishRwdAds").getBoolean("success"));
        // getLatestWakeLock is the most recently created lock, and a failed show must leave it
        // released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        TapRewardVideoAd ad = new TapRewardVideoAd();
        // lastListener is the load listener from the request MS_INIT_AD made. Handing it an ad
        // makes that ad the one the next show uses.
        TapAdNative.lastListener.onRewardVideoAdLoad(ad);
        send(IS_READY);
        assertTrue(reply("adsReady").getBoolean("success"));
        send(SHOW);
        assertTrue(ad.shown);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A verified reward followed by close gives success, and the lock is released by then.
        ad.listener.onRewardVerify(true, 1, "r", 0, "");
        ad.listener.onAdClose();
        assertTrue(reply("finishRwdAds").getBoolean("success"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // closed before the reward was verified: no reward
        ad = new TapRewardVideoAd();
        TapAdNative.lastListener.onRewardVideoAdLoad(ad);
        send(SHOW);
        // Closing without a reward verification gives no reward.
        ad.listener.onAdClose();
        assertFalse(reply("finishRwdAds").getBoolean("success"));

        // the reward failed verification: no reward
        ad = new TapRewardVideoAd();
        TapAdNative.lastListener.onRewardVideoAdLoad(ad);
        send(SHOW);
        ad.listener.onRewardVerify(false, 0, "r", 1, "failed");
        ad.listener.onAdClose();
        assertFalse(reply("finishRwdAds").getBoolean("success"));
    }

    @Test
    public void gromoreRewardedAd() throws Exception {
        // configLoaded is static, so resetting it keeps GroMore's config absent until the test
        // fires configCallback.
        GMMediationAdSdk.configLoaded = false;
        metaData().putString("adsType", "gromore");
        restart();
        send("{'msg':'MS_INIT_AD','args':" + CONFIG + "}");
        send(IS_READY);
        assertEquals("{\"success\":false,\"errcode\":0}", reply("adsReady").toString());
        // the ad loads once GroMore's config is there, and is ready once cached and ready
        GMMediationAdSdk.configCallback.configLoad();
        // Being cached is not enough: adsReady stays false until the ad's ready flag is also set.
        GMRewardAd.last.loadCallback.onRewardVideoCached();
        send(IS_READY);
        assertFalse(reply("adsReady").getBoolean("success"));
        GMRewardAd.last.ready = true;
        send(IS_READY);
        assertTrue(reply("adsReady").getBoolean("success"));
        send(SHOW);
        assertTrue(GMRewardAd.last.shown);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        GMRewardAd.last.listener.onRewardVerify(new RewardItem(true));
        // The reward reply reaches JS only through the UI thread, hence the idle before reading
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reply("finishRwdAds").getBoolean("success"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void grinningRouterWithNoAdsSdkLoaded() throws Exception {
        metaData().putString("adsType", "grinning");
        restart();
        // The grinning router is started with buadsOdd 100 and gdtadsOdd 0. With no ad SDK loaded,
        // ready stays false, and a show fails and releases the lock.
        send("{'msg':'MS_INIT_AD','args':{'buadsOdd':100,'gdtadsOdd':0}}");
        send(IS_READY);
        assertEquals("{\"success\":false,\"errcode\":0}", reply("adsReady").toString());
        send(SHOW);
        assertFalse(reply("finishRwdAds").getBoolean("success"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void tapMoments() throws Exception {
        send("{'msg':'MS_OPEN_TAP_MOMENT','args':{'entryId':'e1'}}");
        // TapMoment.calls records each call in order. The last one must carry the entryId as
        // scene_id.
        assertEquals("directlyOpen 4 tap://moment/scene/ {scene_id=e1}",
                TapMoment.calls.get(TapMoment.calls.size() - 1));
        // Answering with code 30000 must make the open request reply success.
        TapMoment.callback.onCallback(30000, "");
        assertTrue(reply("MS_OPEN_TAP_MOMENT").getBoolean("success"));

        send("{'msg':'MS_GET_TAP_MOMENT_NOTIFY','args':{}}");
        // Code 20000 carries the unread count in its message string, which the reply passes
        // through unchanged as count.
        TapMoment.callback.onCallback(20000, "3");
        assertEquals("{\"success\":true,\"count\":\"3\"}", reply("MS_GET_TAP_MOMENT_NOTIFY").toString());

        send("{'msg':'MS_CLOSE_TAP_MOMENT','args':{}}");
        // Code 0 after a close must give success false.
        TapMoment.callback.onCallback(0, "");
        assertFalse(reply("MS_CLOSE_TAP_MOMENT").getBoolean("success"));
    }
}
