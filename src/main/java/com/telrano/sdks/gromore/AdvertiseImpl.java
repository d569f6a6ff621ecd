/*
 * Adapts a rewarded-video mediation SDK to the IAdvertiseImpl interface. preloadAds reads the
 * settings from JSON once, initializes the SDK and starts a load. loadAd loads at once if the SDK
 * config is already fetched; otherwise it waits for a config callback. The flags adsReady,
 * needReload and lastErrcode are shared by the load callbacks, isAdsReady and showRewardAds.
 * preloadAds must run first, since later calls post work to the stored Activity's UI thread.
 */
package com.telrano.sdks.gromore;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.telrano.game.sdkcommon.AdvertiseListener;
import com.telrano.game.sdkcommon.IAdvertiseImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseImpl implements IAdvertiseImpl{

    private String TAG = "gromore";
    /**
     * Set by the first preloadAds call only; isAdsReady and showRewardAds call runOnUiThread on
     * it.
     */
    private Activity mContext = null;

    private String appId = "YOUR_GROMORE_APP_ID";
    private String adUnitId;
    private String userId;
    private String channel = "";
    private String subChannel = "";

    /**
     * Listener for the ad being shown; it is set in showRewardAds and cleared once a finish result
     * is reported.
     */
    private AdvertiseListener mLsn = null;
    /**
     * adsReady becomes true only when a video is cached. needReload tells loadAd to start a new
     * load, and it starts true so the first load runs.
     */
    private boolean adsReady = false;
    private boolean needReload = true;
    /**
     * Code of the most recent load failure; a later success does not reset it, so isAdsReady may
     * pass an old code.
     */
    private int lastErrcode = 0;

    private GMRewardAd mRewardVideoAd = null;

    @Override
    public void initImpl(Application app) {
        Log.d(TAG, "gromore init ....");
    }

    @Override
    public void preloadAds(Activity context, JSONObject params) {

        // Later calls return here, so settings and SDK init are applied once per instance.
        if(mContext != null) return;
        mContext = context;

        try {
            // getString throws JSONException on any missing key; the catch below then skips both
            // init and load.
            appId = params.getString("appId");
            userId = params.getString("userId");
            adUnitId = params.getString("adUnitId");
            channel = params.getString("channel");
            subChannel = params.getString("subChannel");

            Log.d(TAG, "preloadAds ===>appId>" + appId + "adUnitId>" + adUnitId);

            // With no appId, neither the SDK init nor the load runs.
            if(appId == null || appId.isEmpty()) return;

            gromoreInit(mContext);

            loadAd();

        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void isAdsReady(String placementId, final AdvertiseListener lsn) {

        Log.d(TAG, "isAdsReady: " + adsReady);

        // Retries when the last load failed or the last ad was used up.
        if(needReload) {
            loadAd();
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag alone is not enough; the SDK's own isReady check must pass too. The
                // answer reaches the listener later, on the UI thread.
                lsn.onNotifyAdsIsReady(adsReady && mRewardVideoAd != null && mRewardVideoAd.isReady() , lastErrcode);
            }
        });
    }

    @Override
    public void showBannerAds(String placementId) {

    }

    @Override
    public void showRewardAds(String placementId, final AdvertiseListener s) {

        mLsn = s;

        // Same three-part check as isAdsReady; the reward listener is attached just before
        // showing.
        if(mRewardVideoAd != null && adsReady && mRewardVideoAd.isReady()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardVideoAd.setRewardAdListener(gmRewardedAdListener);
                    mRewardVideoAd.showRewardAd(mContext);
                }
            });

        } else {
            // No ad is ready, so failure is reported at once on the caller's thread.
            if(mLsn != null) {
                mLsn.onRewardAdvertiseFinish(false);
                mLsn = null;
            }
        }
    }

    @Override
    public String[] getRequestPermission() {
        return new String[] {
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
    }

    @Override
    public int getPermissionRationaleText() {
        return R.string.advertise_rationale_hint;
    }

    @Override
    public boolean isInAdsProcess(Application app) {
        return false;
    }

    @Override
    public void onAppCreate(Context appContext) {
    }

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onDestroy(Activity context) {
        // Removes the config callback that loadAd may have registered and that was never fired.
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
    }

    public void loadAd() {

        // needReload stays false while a load is pending, so repeated calls do not start
        // overlapping loads.
        if(!needReload) return;

        adsReady = false;
        needReload = false;


        //加载广告
        if(GMMediationAdSdk.configLoadSuccess()){  //配置已拉取
            //config信息已拉取成功，直接进行广告加载
            Log.e(TAG,"load ad 当前config配置存在，直接加载广告");
            // Config is already present, so loading starts at once.
            doLoadAd();
        }else{ //配置尚未拉取
            // Without config, loading is deferred until mSettingConfigCallback.configLoad runs
            // doLoadAd.
            Log.e(TAG,"load ad 当前config配置不存在，正在请求config配置....");
            //注册配置拉取回调，拉取成功后进行广告加载
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }

    }

    private void doLoadAd() {

        Log.d(TAG, "loadAd------>");

        // The old ad object is dropped before a new one is created, so readiness checks see null
        // until then.
        mRewardVideoAd = null;

        HashMap<String, String> map = new HashMap<>();
        // Muted, volume 0, reward amount 1, tagged with the user id and an empty custom-data map.
        GMAdSlotRewardVideo adSlotRewardVideo = new GMAdSlotRewardVideo.Builder()
                .setMuted(true)
                .setVolume(0.0f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setRewardName("激励广告1")
                .setRewardAmount(1)
                .setUserID(userId)
                .setCustomData(map)
                .setOrientation(1)
                .build();

        mRewardVideoAd = new GMRewardAd(mContext, adUnitId);
        mRewardVideoAd.loadAd(adSlotRewardVideo, new GMRewardedAdLoadCallback(){
            @Override
            public void onRewardVideoAdLoad() {
                //广告加载成功
            }

            @Override
            public void onRewardVideoCached() {
                // Only a cached video counts as ready.
                needReload = false;
                adsReady = true;
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                Log.d(TAG, "code:" + adError.code + ", msg:" + adError.message);
                // Setting needReload lets the next isAdsReady call start a retry.
                needReload = true;
                adsReady = false;
                lastErrcode = adError.code;
            }
        });
    }

    private String getAndroidId(Context context) {
        // Returns null if the lookup throws.
        String ANDROID_ID = null;
        try {
            ANDROID_ID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ANDROID_ID;
    }

    /**
     * Joins the asset's lines with no line breaks between them. On IOException it returns whatever
     * was read so far, which may be nothing.
     */
    private String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    private GMAdConfig buildV2Config(Context context) {

        GMConfigUserInfoForSegment userInfoForSegment = new GMConfigUserInfoForSegment();
        // Segment info is built from the values read in preloadAds.
        userInfoForSegment.setUserId(userId);
        userInfoForSegment.setChannel(channel);
        userInfoForSegment.setSubChannel(subChannel);
        userInfoForSegment.setUserValueGroup("xlzj");

        /*
         * 可选，设置本地配置信息
         */
        JSONObject customLocalConfig = null;
        try{
            // If the asset cannot be read or parsed, the JSONException is caught and the local
            // config stays null.
            customLocalConfig = new JSONObject(getJson("androidlocalconfig.json", context));
        }
        catch (JSONException je) {
            je.printStackTrace();
        }

        // Debug and ADN test modes are off; the Android ID is passed as the publisher device id.
        return new GMAdConfig.Builder()
                .setAppId(appId)
                .setAppName(context.getString(R.string.app_name))
                .setDebug(false)
                .setPublisherDid(getAndroidId(context))
                .setOpenAdnTest(false)
                .setConfigUserInfoForSegment(userInfoForSegment)

                /*
                 * 设置穿山甲平台需要的配置信息
                 */
                .setPangleOption(new GMPangleOption.Builder()
                        .setIsPaid(false) //告知平台该应用是否是付费应用 true是 false否
                        .setTitleBarTheme(1) //落地页主题
                        .setAllowShowNotify(true) //是否允许sdk展示通知栏提示
                        .setAllowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .setDirectDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                        .setIsUseTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView
                        .setNeedClearTaskReset()
                        .setKeywords("") //设置广告关键词
                        .build())

                .setPrivacyConfig(new GMPrivacyConfig() {


                    @Override
                    public boolean isCanUsePhoneState() { //是否允许SDK主动使用手机硬件参数
                        return true;
                    }

                    @Override
                    public String getMacAddress () { //不提供MAC地址
                        return "";
                    }


                    @Override
                    public GMAdConstant.ADULT_STATE getAgeGroup () { //用户年龄段：成人
                        return GMAdConstant.ADULT_STATE.AGE_ADULT;

                    }
                })

                .setCustomLocalConfig(customLocalConfig)
                .build();
    }

    private void gromoreInit(Context context) {

        Log.d(TAG, "Gromore init: " + appId);

        // A null context skips init; preloadAds still calls loadAd afterwards.
        if(context == null) return;

        try{
            // Init failures are only logged, not thrown.
            GMMediationAdSdk.initialize(context, buildV2Config(context));
        }
        catch(Exception e){
            Log.e(TAG, "Gromore init error", e);
        }
    }


    /**
     * GroMore配置信息拉取状态回调接口
     */
    private GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            // Runs when the SDK reports that config is fetched. loadAd registers it, and onDestroy
            // unregisters it.
            Log.e(TAG,"load ad 在config 回调中加载广告");
            doLoadAd();
        }
    };

    /**
     * Attached to each ad at show time; closing, a show failure or a video error all start the
     * next load.
     */
    private GMRewardedAdListener gmRewardedAdListener = new GMRewardedAdListener() {

        @Override
        public void onRewardClick() {
        }

        @Override
        public void onRewardedAdShow() {
        }

        @Override
        public void onRewardedAdClosed() {
            // The shown ad is used up, so needReload is set before loadAd, which would otherwise
            // return at once.
            needReload = true;
            loadAd();
        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            needReload = true;
            // Reloads first, then reports failure to the waiting listener.
            loadAd();

            if(mLsn != null) {
                mLsn.onRewardAdvertiseFinish(false);
                mLsn = null;
            }
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {

            if (mLsn != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the SDK's verify result to the listener on the UI thread, then
                        // clears the listener so it is not reported again.
                        mLsn.onRewardAdvertiseFinish(rewardItem.rewardVerify());
                        mLsn = null;
                    }
                });
            }
        }

        @Override
        public void onSkippedVideo() {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onVideoError() {
            needReload = true;
            // Treated like a show failure: reload, then report false.
            loadAd();

            if(mLsn != null) {
                mLsn.onRewardAdvertiseFinish(false);
                mLsn = null;
            }
        }
    };

}
