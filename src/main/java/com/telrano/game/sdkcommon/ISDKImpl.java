/*
 * Contract every channel SDK meets: lifecycle hooks, account and payment flows, sharing,
 * statistics, push and permissions, each with its outcome reported through one of the listener
 * classes rather than a return value. SDKProxy builds the implementation by reflection with a
 * no-argument constructor, then calls setLogoutListener, onAppCreate and init in that order before
 * forwarding anything else.
 */
package com.telrano.game.sdkcommon;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import org.json.JSONObject;

/**
 * A channel's SDK. SDKProxy loads com.telrano.sdks.<channel>.SDKImpl and forwards NativeCall's
 * calls here; SDKImplBase gives the defaults of what a channel does not serve.
 */
public interface ISDKImpl {
    /**
     * Called before onAppCreate and init, so the implementation can report a logout at any later
     * time.
     */
    void setLogoutListener(SDKLogoutListener lsn);

    /**
     * Gets the Application, while init gets the Activity.
     */
    void onAppCreate(Application app);
    void init(Activity activity, SDKInitListener initListener);
    void onDestroy(Activity activity);

    void login(Activity activity, Object param, SDKLoginListener loginListener);
    void logout(Activity activity);
    /**
     * A synchronous answer, unlike most methods here; SDKImplBase returns false.
     */
    boolean isTourist(Activity activity);
    void bindAcc(Activity activity, SDKBindAccListener lsn);
    void verifyFatigue(Activity activity, SDKVerifyFatigueListener lsn);
    void showExitDialog(Activity activity, SDKExitListener lsn);

    /**
     * The result comes back through the listener, on success as an SDKPayResult.
     */
    void pay(Activity activity, int price, int count, String productId, JSONObject payment,
             SDKPayListener payListener);
    void requestProductInfo(Activity activity, String[] productIds, SDKReqProductInfoListener lsn);

    void shareImage(Activity activity, int scene, String description, String imgAssetPath, SDKShareListener shareListener);
    void shareUrl(Activity activity, int scene, String title, String description, String url,
                  SDKShareListener shareListener);
    void shareMiniProgram(Activity activity, int scene, String title, String description, String imgAssetPath,
                          String miniProgramId, String webpageUrl, String path, SDKShareListener shareListener);
    void shareLink(Activity activity, String title, String link, SDKShareListener shareListener);
    void shareVideo(Activity activity, Uri videoUri, SDKShareListener shareListener);
    void shareByParam(Activity activity, JSONObject params, SDKShareListener shareListener);

    void statistic(Activity activity, int event, JSONObject params);
    void onEnterGame(Activity activity, String userId, String userName, int level, int serverId, String serverName);
    void onCreateRole(Activity activity, String userId, String userName, int level, int serverId, String serverName);
    void onLevelUp(Activity activity, String userId, String userName, int level, int serverId, String serverName);
    void platformAchieveDone(Activity activity, JSONObject params);
    void openPlatformAchieveView(Activity activity);
    void openPlatformComment(Activity activity);

    void getPushClientId(PushListener listener);
    void setPushSilentTime(Activity activity, int beginHour, int beginMin);

    /**
     * SDKProxy merges this list with the ads implementation's and asks for both in one request.
     */
    String[] getRequestPermission();
    /**
     * Only the SDK's rationale text is shown for the merged request.
     */
    int getPermissionRationaleText();
    /**
     * The escape hatch for functions outside this interface; SDKImplBase answers null.
     */
    void callSDKFunc(String funcName, JSONObject params, SDKCallFuncListener lsn);
}
