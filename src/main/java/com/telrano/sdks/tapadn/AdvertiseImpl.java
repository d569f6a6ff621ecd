/*
 * Connects the TapAd rewarded-video SDK to the host's IAdvertiseImpl interface. initImpl starts
 * the OAID helper that the SDK later queries. preloadAds then reads the config once, initializes
 * TapAdSdk, creates the ad loader and starts the first load. loadAd and its listener keep
 * mTapRewardedAd, mIsReady, mIsLoading and mLastErrCode in step, and isAdsReady reports them.
 * showRewardAds plays the loaded ad, reports whether the reward was verified, and begins loading
 * the next ad once the ad closes or fails.
 */
package com.telrano.sdks.tapadn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.telrano.game.sdkcommon.AdvertiseListener;
import com.telrano.game.sdkcommon.IAdvertiseImpl;
import com.telrano.sdks.oaid.OaidWrapper;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.CustomUser;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapRewardVideoAd;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseImpl implements IAdvertiseImpl {
    private String TAG = "tapadn";

    private String channel = "";
    private String subChannel = "";

    private TapAdNative mTapAdNative;
    private String appId;
    private String adUnitId;
    private String userId;

    /**
     * Set at the start of the first preloadAds call and never cleared. Any later preloadAds call
     * therefore returns at once, even if the first one stopped on a config error.
     */
    private Activity mContext;

    private TapRewardVideoAd mTapRewardedAd;

    /**
     * True from a successful load until the next loadAd call clears it. It is what isAdsReady
     * reports.
     */
    private boolean mIsReady = false;
    private boolean mIsLoading = false;
    /**
     * Reset before each show and written by onRewardVerify. onAdClose reads it to decide the
     * reward result.
     */
    private boolean mPlayFinish = false;
    /**
     * The code from the last onError, reset to 0 on a successful load.
     */
    private int mLastErrCode = 0;

    @Override
    public void initImpl(Application application) {
        Log.d(TAG, "tapadn init ....");
        // Starts the OAID helper here so that getDevOaid can query it later, during the SDK's
        // configuration.
        OaidWrapper.getInstance().init(application);
    }

    @Override
    public void onAppCreate(Context context) {

    }

    @Override
    public boolean isInAdsProcess(Application application) {
        return false;
    }

    @Override
    public void preloadAds(Activity context, JSONObject ads_config) {
        if( mContext != null) return;

        mContext = context;


        try {
            // All five keys are required. A missing key makes getString throw, and the catch below
            // only logs it, leaving mTapAdNative null.
            appId = ads_config.getString("appId");
            userId = ads_config.getString("userId");
            adUnitId = ads_config.getString("adUnitId");
            channel = ads_config.getString("channel");
            subChannel = ads_config.getString("subChannel");
            Log.d(TAG, "preloadAds ===>appId>" + appId + "adUnitId>" + adUnitId);

            // With an empty appId the SDK is never initialized. loadAd then does nothing, and
            // showRewardAds reports false straight away.
            if (appId == null || appId.isEmpty())
                return;

            // read the client id from the manifest meta-data
            String tapClientId = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("TAP_CLIENT_ID");

            // appId goes through Long.parseLong, so it must be a decimal number. For example,
            // "12345" becomes media id 12345.
            TapAdConfig tapAdConfig = new TapAdConfig.Builder()
                    .withGameChannel(channel)
                    .withCustomController(new TapAdCustomController() {

                        // Each boolean query in this controller returns true, so the SDK may read
                        // every device source it asks about.
                        @Override
                        public boolean alist() {
                            return true;
                        }

                        @Override
                        public boolean isCanUseWifiState() {
                            return true;
                        }

                        @Override
                        public boolean isCanUsePhoneState() {
                            return true;
                        }

                        @Override
                        public boolean isCanUseLocation() {
                            return true;
                        }

                        @Override
                        public String getDevOaid() {
                            // Uses mContext, which preloadAds has already assigned before building
                            // this config.
                            return OaidWrapper.getInstance().getOaidSync( mContext);
                        }

                        @Override
                        public boolean isCanUseAndroidId() {
                            return true;
                        }

                        @Override
                        public CustomUser provideCustomUser() {
                            // Falls back to the default user the base controller provides.
                            return super.provideCustomUser();
                        }
                    })
                    .withMediaId(Long.parseLong(appId))
                    .withMediaName("飞升秘境")
                    .withMediaKey("YOUR_MEDIA_KEY")
                    .withMediaVersion("1")
                    .withTapClientId(tapClientId)
                    // debug开关，会有debug信息输出
                    .enableDebug(true)
                    .build();
            // The SDK is initialized and the loader created before loadAd runs, because loadAd
            // does nothing while mTapAdNative is null.
            TapAdSdk.init(mContext, tapAdConfig);
            mTapAdNative = TapAdManager.get().createAdNative(mContext);
            loadAd();
        } catch (JSONException e) {
            // Both failures are only logged. The object keeps mContext set, with no loader, so no
            // ads will ever load.
            Log.e(TAG, e.getLocalizedMessage(), e );
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getLocalizedMessage(), e );
        }

    }

    /**
     * The mIsLoading guard means overlapping calls make only one request. The ad shown before is
     * dropped first, so showRewardAds cannot show it again. Before preloadAds has set up the SDK it
     * does nothing.
     */
    private void loadAd() {
        if( mIsLoading || mTapAdNative == null) return;

        mIsLoading = true;
        mIsReady = false;
        mTapRewardedAd = null;
        //加载广告
        AdRequest rewardAdRequest = new AdRequest.Builder()
                .withSpaceId( Integer.parseInt( adUnitId))
                .withRewordName("激励视频奖励")
                .withUserId( userId)
                .build();
        // The two callbacks below are the only places that clear mIsLoading. Until one of them
        // fires, any later loadAd call returns without a request.
        mTapAdNative.loadRewardVideoAd(rewardAdRequest, new TapAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                mIsLoading = false;
                mIsReady = true;
                // A success clears the previous error, so isAdsReady reports (true, 0).
                mLastErrCode = 0;

                //广告加载成功, 保存reward到本地变量，根据场景选择合适的时机展示
                mTapRewardedAd = ad;

                Log.i(TAG, "onRewardVideoAdLoad");
            }

            @Override
            public void onRewardVideoCached(TapRewardVideoAd reward) {
                // Only logged. Readiness has already been set by onRewardVideoAdLoad.
                Log.i(TAG, "onRewardVideoCached");
            }

            @Override
            public void onError(int code, String message) {
                // mIsReady stays false, since loadAd cleared it. No retry happens here: the next
                // attempt comes from showRewardAds finding no ad. If code 5 arrives, isAdsReady
                // reports (false, 5).
                mIsLoading = false;
                mLastErrCode = code;
                Log.e(TAG, "onError: " + code + " " + message);
            }
        });
    }

    @Override
    public void showBannerAds(String placeKey) {


    }

    @Override
    public void isAdsReady(String placeKey, AdvertiseListener listener) {

        // Answers synchronously from the current state and ignores placeKey.
        listener.onNotifyAdsIsReady( mIsReady, mLastErrCode);
    }

    @Override
    public void showRewardAds(String placeKey, AdvertiseListener listener) {
        // With no loaded ad, the caller gets an immediate failure and a new load starts for the
        // next attempt.
        if( mTapRewardedAd == null) {
            listener.onRewardAdvertiseFinish( false);
            loadAd();
            return;
        }

        // Cleared so that a verification from an earlier show cannot count toward this one.
        mPlayFinish = false;

        // A new interaction listener is attached for each show, so callbacks report to this call's
        // listener.
        mTapRewardedAd.setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClose() {
                // Reports true only if onRewardVerify verified the reward for this show.
                listener.onRewardAdvertiseFinish( mPlayFinish);
                //广告关闭后，再preload下一条广告
                loadAd();
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onVideoError() {
                // A playback failure reports no reward and replaces the ad at once.
                listener.onRewardAdvertiseFinish( false);
                loadAd();
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errCode, String errMsg) {
                //奖励验证回调，标记播放完成
                mPlayFinish = rewardVerify;
            }

            @Override
            public void onSkippedVideo() {

            }
        });
        // Plays on the activity captured by preloadAds. The ad object stays assigned until
        // onAdClose or onVideoError calls loadAd.
        mTapRewardedAd.showRewardVideoAd(mContext);


    }


    @Override
    public String[] getRequestPermission() {
        // Builds a new array of eight permissions on every call.
        return new String[] {
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    @Override
    public int getPermissionRationaleText() {
        // A string resource id from this module's R class.
        return R.string.advertise_rationale_hint;
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }
}
