/*
 * Single point between the game's native bridge and two pluggable back ends: the channel SDK
 * (login, pay, share, statistics, push) and the ads implementation, both chosen at runtime from
 * manifest meta-data. init loads and starts both and must run first, since every other method
 * dereferences _sdk or _ads without a check. Most methods forward their arguments unchanged; only
 * init and initSDKPermissions combine the two back ends, and only the lifecycle hooks route to one
 * or both by choice.
 */
package com.telrano.game.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.telrano.game.permission.PermissionMgr;
import com.telrano.game.sdkcommon.AdvertiseListener;
import com.telrano.game.sdkcommon.IAdvertiseImpl;
import com.telrano.game.sdkcommon.ISDKImpl;
import com.telrano.game.sdkcommon.PushListener;
import com.telrano.game.sdkcommon.SDKBindAccListener;
import com.telrano.game.sdkcommon.SDKCallFuncListener;
import com.telrano.game.sdkcommon.SDKExitListener;
import com.telrano.game.sdkcommon.SDKInitListener;
import com.telrano.game.sdkcommon.SDKLoginListener;
import com.telrano.game.sdkcommon.SDKLogoutListener;
import com.telrano.game.sdkcommon.SDKPayListener;
import com.telrano.game.sdkcommon.SDKReqProductInfoListener;
import com.telrano.game.sdkcommon.SDKShareListener;
import com.telrano.game.sdkcommon.SDKVerifyFatigueListener;
import com.telrano.game.utils.Logger;
import com.telrano.game.utils.NativeCall;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Holds the channel SDK and the ads impl that the manifest names (meta-data channel and adsType)
 * and forwards NativeCall's calls to them.
 */
public class SDKProxy {
    private static final String TAG = "SDKProxy";

    /**
     * Created lazily on first getInstance and then shared by every caller.
     */
    private static SDKProxy _instance = null;

    /**
     * Both fields stay null until init succeeds.
     */
    private ISDKImpl _sdk;
    private IAdvertiseImpl _ads;

    /**
     * Synchronized so two threads calling first at once cannot create two proxies.
     */
    public static synchronized SDKProxy getInstance() {
        if (_instance == null)
            _instance = new SDKProxy();
        return _instance;
    }

    /**
     * Loads com.telrano.sdks.<channel>.SDKImpl and com.telrano.sdks.<adsType>.AdvertiseImpl by
     * class name, as the grinning router loads its networks, then starts them.
     */
    public void init(Activity activity) {
        // Any failure here (missing meta-data, unknown class, a class of the wrong type, a failing
        // constructor) ends up in the catch and aborts startup.
        try {
            Bundle meta = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            _sdk = (ISDKImpl) Class.forName("com.telrano.sdks." + meta.getString("channel") + ".SDKImpl")
                    .getDeclaredConstructor().newInstance();
            _ads = (IAdvertiseImpl) Class.forName("com.telrano.sdks." + meta.getString("adsType") + ".AdvertiseImpl")
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Without both there is nothing to forward to: the game cannot run.
            throw new IllegalStateException("channel SDK or ads impl missing", e);
        }

        // Registered before init, so a logout the SDK raises at any later point reaches
        // NativeCall.
        _sdk.setLogoutListener(new SDKLogoutListener() {
            @Override
            public void onLogoutDone() {
                NativeCall.getInstance().logoutPositive();
            }
        });
        // Both back ends get the Application before the SDK's init; the ads side runs initImpl
        // before onAppCreate.
        _sdk.onAppCreate(activity.getApplication());
        _ads.initImpl(activity.getApplication());
        _ads.onAppCreate(activity.getApplication());
        // init's outcome is only logged; neither callback blocks or retries.
        _sdk.init(activity, new SDKInitListener() {
            @Override
            public void onInitSuccess() {
                Logger.debug(TAG, "sdk init success");
            }

            @Override
            public void onInitFail() {
                Logger.error(TAG, "sdk init fail");
            }
        });
    }

    /**
     * One request for what the SDK and the ads network need, with the SDK's rationale text.
     * PermissionMgr routes the answer back by the session's request code.
     */
    public void initSDKPermissions(Activity activity) {
        // LinkedHashSet drops permissions both back ends ask for while keeping the SDK's order
        // first: {A, B} plus {B, C} becomes one request for A, B, C.
        Set<String> permissions = new LinkedHashSet<>(Arrays.asList(_sdk.getRequestPermission()));
        permissions.addAll(Arrays.asList(_ads.getRequestPermission()));
        // The rationale text comes from the SDK only, even when the ads side added permissions.
        PermissionMgr.getInstance()
                .buildPermissionRequestSession(permissions.toArray(new String[0]))
                .setRationaleText(_sdk.getPermissionRationaleText())
                .start();
    }

    /**
     * Only the ads implementation follows resume and pause; the channel SDK is not told.
     */
    public void onResume(Activity activity) {
        _ads.onResume(activity);
    }

    public void onPause(Activity activity) {
        _ads.onPause(activity);
    }

    /**
     * Both back ends are told, the SDK first.
     */
    public void onDestroy(Activity activity) {
        _sdk.onDestroy(activity);
        _ads.onDestroy(activity);
    }

    public void login(Activity activity, Object param, SDKLoginListener lsn) {
        _sdk.login(activity, param, lsn);
    }

    public void logout(Activity activity) {
        _sdk.logout(activity);
    }

    public boolean isTourist(Activity activity) {
        return _sdk.isTourist(activity);
    }

    public void bindAcc(Activity activity, SDKBindAccListener lsn) {
        _sdk.bindAcc(activity, lsn);
    }

    public void verifyFatigue(Activity activity, SDKVerifyFatigueListener lsn) {
        _sdk.verifyFatigue(activity, lsn);
    }

    public void showExitDialog(Activity activity, SDKExitListener lsn) {
        _sdk.showExitDialog(activity, lsn);
    }

    /**
     * Price, count and product id go through untouched; whatever the channel does with them
     * decides the result the listener gets.
     */
    public void pay(Activity activity, int price, int count, String productId, JSONObject payment,
                    SDKPayListener lsn) {
        _sdk.pay(activity, price, count, productId, payment, lsn);
    }

    /**
     * A channel without product queries answers through SDKImplBase's default, which reports
     * failure.
     */
    public void requestProductInfo(Activity activity, String[] productIds, SDKReqProductInfoListener lsn) {
        _sdk.requestProductInfo(activity, productIds, lsn);
    }

    public void shareImage(Activity activity, int scene, String description, String imgAssetPath, SDKShareListener lsn) {
        _sdk.shareImage(activity, scene, description, imgAssetPath, lsn);
    }

    public void shareUrl(Activity activity, int scene, String title, String description, String url,
                         SDKShareListener lsn) {
        _sdk.shareUrl(activity, scene, title, description, url, lsn);
    }

    public void shareMiniProgram(Activity activity, int scene, String title, String description, String imgAssetPath,
                                 String miniProgramId, String webpageUrl, String path, SDKShareListener lsn) {
        _sdk.shareMiniProgram(activity, scene, title, description, imgAssetPath, miniProgramId, webpageUrl, path, lsn);
    }

    public void shareLink(Activity activity, String title, String link, SDKShareListener lsn) {
        _sdk.shareLink(activity, title, link, lsn);
    }

    /**
     * Channels using SDKImplBase's default share the URI through the system share sheet with read
     * permission granted.
     */
    public void shareVideo(Activity activity, Uri videoUri, SDKShareListener lsn) {
        _sdk.shareVideo(activity, videoUri, lsn);
    }

    public void shareByParam(Activity activity, JSONObject params, SDKShareListener lsn) {
        _sdk.shareByParam(activity, params, lsn);
    }

    /**
     * Event codes and params pass straight to the channel; the proxy does not check them.
     */
    public void statistic(Activity activity, int event, JSONObject params) {
        _sdk.statistic(activity, event, params);
    }

    public void onEnterGame(Activity activity, String userId, String userName, int level, int serverId, String serverName) {
        _sdk.onEnterGame(activity, userId, userName, level, serverId, serverName);
    }

    public void onCreateRole(Activity activity, String userId, String userName, int level, int serverId, String serverName) {
        _sdk.onCreateRole(activity, userId, userName, level, serverId, serverName);
    }

    public void onLevelUp(Activity activity, String userId, String userName, int level, int serverId, String serverName) {
        _sdk.onLevelUp(activity, userId, userName, level, serverId, serverName);
    }

    public void platformAchieveDone(Activity activity, JSONObject params) {
        _sdk.platformAchieveDone(activity, params);
    }

    public void openPlatformAchieveView(Activity activity) {
        _sdk.openPlatformAchieveView(activity);
    }

    public void openPlatformComment(Activity activity) {
        _sdk.openPlatformComment(activity);
    }

    public void getPushClientId(PushListener lsn) {
        _sdk.getPushClientId(lsn);
    }

    public void setPushSilentTime(Activity activity, int beginHour, int beginMin) {
        _sdk.setPushSilentTime(activity, beginHour, beginMin);
    }

    /**
     * Lets the game reach a channel-specific feature by name without a new method here;
     * SDKImplBase answers with null.
     */
    public void callSDKFunc(String funcName, JSONObject params, SDKCallFuncListener lsn) {
        _sdk.callSDKFunc(funcName, params, lsn);
    }

    /**
     * These three methods go to the ads implementation only.
     */
    public void preloadAdvertise(Activity activity, JSONObject config) {
        _ads.preloadAds(activity, config);
    }

    /**
     * The answer arrives through the listener, not a return value, so the ads side may reply
     * asynchronously.
     */
    public void isAdvertiseReady(String placementId, AdvertiseListener lsn) {
        _ads.isAdsReady(placementId, lsn);
    }

    public void showRewardAds(String placementId, AdvertiseListener lsn) {
        _ads.showRewardAds(placementId, lsn);
    }
}
