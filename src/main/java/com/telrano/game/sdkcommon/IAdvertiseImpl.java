package com.telrano.game.sdkcommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

/**
 * One ads network, or a router over several. SDKProxy loads the one named by the adsType
 * meta-data.
 */
public interface IAdvertiseImpl {
    boolean isInAdsProcess(Application app);
    void onAppCreate(Context ctx);
    void initImpl(Application app);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onDestroy(Activity activity);

    void preloadAds(Activity activity, JSONObject config);
    void isAdsReady(String placementId, AdvertiseListener lsn);
    void showRewardAds(String placementId, AdvertiseListener lsn);
    void showBannerAds(String placementId);

    String[] getRequestPermission();
    int getPermissionRationaleText();
}
