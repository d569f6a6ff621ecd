package com.telrano.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.telrano.game.sdkcommon.AdvertiseListener;
import com.telrano.sdks.taptap.TapTapWrapper;
import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/** The jobs that run through the outside SDKs' stand-ins, answered here as each service would. */
public class StandInJobsTest extends GameTest {
    private final List<String> got = new ArrayList<>();
    private final AdvertiseListener lsn = new AdvertiseListener() {
        @Override
        public void onNotifyAdsIsReady(boolean isReady, int errcode) {
            got.add("ready " + isReady + " " + errcode);
        }

        @Override
        public void onRewardAdvertiseFinish(boolean isRewardCompleted) {
            got.add("finish " + isRewardCompleted);
        }
    };

    private static final String LOGIN = "{'msg':'MS_LOGIN','args':{'sdkType':'taptap','noCache':true}}";
    private static final String CONFIG =
            "{'appId':'1001','userId':'u1','adUnitId':'2002','channel':'grinning','subChannel':'taptap'}";

    @Test
    public void taptapLogin() throws Exception {
        TapTapWrapper.getInstance().initialized = false;
        send(LOGIN);
        assertEquals("{\"success\":false,\"reason\":\"TapTap参数错误\"}", reply("loginDone").toString());

        TapTapWrapper.getInstance().initialized = true;
        send(LOGIN);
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
        TapLoginHelper.loginCallback.onLoginCancel();
        assertEquals("取消登录", reply("loginDone").getString("reason"));

        // TAPTAP_GH true: every login must pass TapTap's test-qualification check
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("TAPTAP_GH", true);
        TapTapWrapper.getInstance().init(app, "cid");
        send(LOGIN);
        TapLoginHelper.currentProfile = new Profile("id1", "name1", "a1");
        TapLoginHelper.loginCallback.onLoginSuccess(new AccessToken());
        TapLoginHelper.qualificationCallback.onSuccess(false);
        assertEquals("您还没有获得篝火测试资格", reply("loginDone").getString("reason"));
    }

    @Test
    public void statisticsReachTrackingAndTalkingData() {
        Tracking.calls.clear();
        TalkingDataSDK.calls.clear();
        send("{'msg':'MS_SDK_STAT','args':{'type':1,'param':{'accountId':'a1'}}}");
        send("{'msg':'MS_SDK_STAT','args':{'type':2,'param':{'accountId':'a1','name':'n1'}}}");
        send("{'msg':'MS_SDK_STAT','args':{'type':3,'param':{'orderId':'o1','currency':'CNY','amount':6}}}");
        assertEquals("[setRegisterWithAccountID a1, setLoginSuccessBusiness a1, setPayment o1 weixinpay CNY 6.0]",
                Tracking.calls.toString());
        assertEquals("[onRegister a1, onLogin a1 n1]", TalkingDataSDK.calls.toString());
    }

    @Test
    public void tapadnRewardedAd() throws Exception {
        send("{'msg':'MS_INIT_AD','args':" + CONFIG + "}");
        assertEquals(2002, TapAdNative.lastRequest.spaceId);
        send("{'msg':'MS_IS_AD_READY','args':{'adsId':'p1'}}");
        assertEquals("{\"success\":false,\"errcode\":0}", reply("adsReady").toString());
        // nothing loaded: no reward, and the wake lock is not kept
        send("{'msg':'MS_SHOW_RWD_AD','args':{'adsId':'p1'}}");
        assertFalse(reply("finishRwdAds").getBoolean("success"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        TapRewardVideoAd ad = new TapRewardVideoAd();
        TapAdNative.lastListener.onRewardVideoAdLoad(ad);
        send("{'msg':'MS_IS_AD_READY','args':{'adsId':'p1'}}");
        assertTrue(reply("adsReady").getBoolean("success"));
        send("{'msg':'MS_SHOW_RWD_AD','args':{'adsId':'p1'}}");
        assertTrue(ad.shown);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ad.listener.onRewardVerify(true, 1, "r", 0, "");
        ad.listener.onAdClose();
        assertTrue(reply("finishRwdAds").getBoolean("success"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // closed before the reward was verified: no reward
        ad = new TapRewardVideoAd();
        TapAdNative.lastListener.onRewardVideoAdLoad(ad);
        send("{'msg':'MS_SHOW_RWD_AD','args':{'adsId':'p1'}}");
        ad.listener.onAdClose();
        assertFalse(reply("finishRwdAds").getBoolean("success"));
    }

    @Test
    public void gromoreRewardedAd() throws Exception {
        GMMediationAdSdk.configLoaded = false;
        com.telrano.sdks.gromore.AdvertiseImpl ads = new com.telrano.sdks.gromore.AdvertiseImpl();
        ads.preloadAds(app, new JSONObject(CONFIG));
        ads.isAdsReady("p1", lsn);
        // the ad loads once GroMore's config is there, and is ready once cached and ready
        GMMediationAdSdk.configCallback.configLoad();
        GMRewardAd.last.loadCallback.onRewardVideoCached();
        ads.isAdsReady("p1", lsn);
        GMRewardAd.last.ready = true;
        ads.isAdsReady("p1", lsn);
        ads.showRewardAds("p1", lsn);
        assertTrue(GMRewardAd.last.shown);
        GMRewardAd.last.listener.onRewardVerify(new RewardItem(true));
        assertEquals("[ready false 0, ready false 0, ready true 0, finish true]", got.toString());
    }

    @Test
    public void grinningRouterWithNoAdsSdkLoaded() throws Exception {
        com.telrano.sdks.grinning.AdvertiseImpl ads = new com.telrano.sdks.grinning.AdvertiseImpl();
        ads.initImpl(app.getApplication());
        ads.preloadAds(app, new JSONObject("{'buadsOdd':100,'gdtadsOdd':0}"));
        ads.isAdsReady("p1", lsn);
        ads.showRewardAds("p1", lsn);
        assertEquals("[ready false 0, finish false]", got.toString());
    }

    @Test
    public void tapMoments() throws Exception {
        send("{'msg':'MS_OPEN_TAP_MOMENT','args':{'entryId':'e1'}}");
        assertEquals("directlyOpen 4 tap://moment/scene/ {scene_id=e1}",
                TapMoment.calls.get(TapMoment.calls.size() - 1));
        TapMoment.callback.onCallback(30000, "");
        assertTrue(reply("MS_OPEN_TAP_MOMENT").getBoolean("success"));

        send("{'msg':'MS_GET_TAP_MOMENT_NOTIFY','args':{}}");
        TapMoment.callback.onCallback(20000, "3");
        assertEquals("{\"success\":true,\"count\":\"3\"}", reply("MS_GET_TAP_MOMENT_NOTIFY").toString());

        send("{'msg':'MS_CLOSE_TAP_MOMENT','args':{}}");
        TapMoment.callback.onCallback(0, "");
        assertFalse(reply("MS_CLOSE_TAP_MOMENT").getBoolean("success"));
    }
}
