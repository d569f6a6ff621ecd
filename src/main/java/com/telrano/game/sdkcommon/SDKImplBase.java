/*
 * Base for channel SDKs that fills in a working fallback for each optional feature and leaves
 * login, payment, image and URL sharing, statistics, push and permissions abstract, so every
 * channel must supply those. The fallbacks answer at once through the given listener: unsupported
 * account, fatigue and product requests report failure or cancel, link and video sharing go
 * through Android's share sheet, and reviews open the store page.
 */
package com.telrano.game.sdkcommon;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.telrano.game.utils.Logger;

import org.json.JSONObject;

/**
 * Defaults for what a channel's SDKImpl does not override: the game's own exit dialog, Android's
 * share sheet, the store page, and "not served" answers for the rest.
 */
public abstract class SDKImplBase implements ISDKImpl {
    private static final String TAG = "SDKImplBase";

    /**
     * Told when the SDK logs the user out; SDKProxy points it at NativeCall.
     */
    protected SDKLogoutListener _logoutLsn;

    @Override
    public void setLogoutListener(SDKLogoutListener lsn) {
        _logoutLsn = lsn;
    }

    @Override
    public void onAppCreate(Application app) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public boolean isTourist(Activity activity) {
        return false;
    }

    @Override
    public void bindAcc(Activity activity, SDKBindAccListener lsn) {
        // Fails with a fixed reason text and no user.
        lsn.onBindAccDone(false, "当前渠道不支持", null);
    }

    @Override
    public void verifyFatigue(Activity activity, SDKVerifyFatigueListener lsn) {
        // The default counts as a cancel, not as a verified result.
        lsn.onVerifyCancel();
    }

    @Override
    public void showExitDialog(Activity activity, final SDKExitListener lsn) {
        // The engine calls from its GL thread; the game's dialog must be built on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lsn.onExitWithoutSDKHandled();
            }
        });
    }

    @Override
    public void requestProductInfo(Activity activity, String[] productIds, SDKReqProductInfoListener lsn) {
        // Fails without a reason, so callers cannot tell "unsupported" from a real failure.
        lsn.onGetProductInfoFail();
    }

    @Override
    public void shareLink(Activity activity, String title, String link, SDKShareListener shareListener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Subject and body are both filled, since many targets read only one: title "Join" and
        // link L give the text "Join L".
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + link);
        // Success is reported as soon as the chooser opened, always with null args.
        shareListener.onShareCompleted(startChooser(activity, intent, title), null);
    }

    @Override
    public void shareVideo(Activity activity, Uri videoUri, SDKShareListener shareListener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        // Without this grant the app the user picks could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // No chooser title is given for videos.
        shareListener.onShareCompleted(startChooser(activity, intent, null), null);
    }

    /**
     * Success means the share sheet opened; what the user picks there is not reported back.
     */
    private boolean startChooser(Activity activity, Intent intent, String title) {
        try {
            // A chooser wraps the intent so the user picks the target each time.
            activity.startActivity(Intent.createChooser(intent, title));
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.exception(TAG, e);
            return false;
        }
    }

    @Override
    public void shareByParam(Activity activity, JSONObject params, SDKShareListener shareListener) {
        // Parameterized sharing has no default, so it reports failure at once.
        shareListener.onShareCompleted(false, null);
    }

    @Override
    public void onEnterGame(Activity activity, String userId, String userName, int level, int serverId, String serverName) {
    }

    @Override
    public void onCreateRole(Activity activity, String userId, String userName, int level, int serverId, String serverName) {
    }

    @Override
    public void onLevelUp(Activity activity, String userId, String userName, int level, int serverId, String serverName) {
    }

    @Override
    public void platformAchieveDone(Activity activity, JSONObject params) {
    }

    @Override
    public void openPlatformAchieveView(Activity activity) {
    }

    @Override
    public void openPlatformComment(Activity activity) {
        // The market scheme opens this package's page in whichever store app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // NEW_TASK lets the store page open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only logged; the caller gets no signal that no store app was found.
            Logger.exception(TAG, e);
        }
    }

    @Override
    public void callSDKFunc(String funcName, JSONObject params, SDKCallFuncListener lsn) {
        lsn.callback(null);
    }
}
