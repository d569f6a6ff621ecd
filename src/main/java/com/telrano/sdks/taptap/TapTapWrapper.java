/*
 * A process-wide singleton that wraps TapTap login and the TapMoment community screen. init must
 * run first. It stores the activity, initializes both SDKs, installs one shared moment callback
 * and reads the TAPTAP_GH meta-data flag. login reuses an existing token or starts an interactive
 * login, and every success goes through loginDone. When the flag is set, loginDone first checks
 * test qualification, then _doLoginDone builds an SDKUser for the listener given to
 * regLoginListener. The moment methods each store a listener that the shared callback calls once.
 */
package com.telrano.sdks.taptap;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.telrano.game.sdkcommon.SDKLoginListener;
import com.telrano.game.sdkcommon.SDKUser;
import com.tapsdk.moment.TapMoment;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.net.Api;

import java.util.HashMap;
import java.util.Map;

public class TapTapWrapper {
    /**
     * Set only after init completes. logout checks it before touching the login SDK.
     */
    public boolean initialized = false;

    private Activity _mContext;
    private static TapTapWrapper _instance = null;
    private boolean _mIsGouHuoTest = false;
    /**
     * Every login outcome calls this listener, so regLoginListener must run before login.
     */
    private SDKLoginListener _mLoginListener = null;
    /**
     * Each moment call replaces this listener. If a second call comes before the callback fires,
     * the first listener is never called.
     */
    private TapMomentListener _mMomentListener = null;
    private String TAG = "TapTapSDK";

    /**
     * Lazily creates the one shared instance. The method is synchronized so that concurrent first
     * calls still create only one instance.
     */
    public static synchronized TapTapWrapper getInstance() {
        if (_instance == null)
            _instance = new TapTapWrapper();
        return _instance;
    }

    public void init(Activity context, String clientId) {
        _mContext = context;
        // 完成 SDK 初始化
        TapLoginHelper.init(context, clientId);
        TapMoment.init(context, clientId);


        TapMoment.setCallback(new TapMoment.TapMomentCallback() {

            // Forwards the result to the pending listener once, then clears it
            @Override
            public void onCallback(int resultCode, String message) {
                // The listener is cleared after one use, so a second callback with no new request
                // is dropped.
                if( _mMomentListener != null) {
                    _mMomentListener.callback( resultCode, message);
                    _mMomentListener =null;
                }
            }
        });

        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // With no meta-data, or no TAPTAP_GH entry, the flag is false and qualification is not
            // checked.
            _mIsGouHuoTest = metaData != null && metaData.getBoolean("TAPTAP_GH", false);
        } catch (PackageManager.NameNotFoundException e) {
            // The flag keeps its default of false, and init still marks the wrapper initialized.
            Log.e(TAG, e.getLocalizedMessage(), e );
        }

        initialized = true;
    }

    public void regLoginListener(SDKLoginListener loginListener) {
        _mLoginListener = loginListener;
    }

    /**
     * With changeLogin false and a current profile, the stored token is reused and no login screen
     * appears. With changeLogin true, the user is logged out first, so the screen always appears.
     */
    public void login(boolean changeLogin) {
        AccessToken accessToken = null;
        if (!changeLogin) {
            Profile profile = TapLoginHelper.getCurrentProfile();
            if (profile != null) {
                accessToken = TapLoginHelper.getCurrentAccessToken();
            }
        } else {
            TapLoginHelper.logout();
        }
        if (accessToken == null) {
            // The callback is registered before starting, so the result of this login reaches
            // loginDone or the failure paths.
            TapLoginHelper.registerLoginCallback(tapLoginResultCallback);
            TapLoginHelper.startTapLogin(_mContext, "public_profile");
        } else {
            loginDone(accessToken);
        }
    }


    /**
     * A single callback instance is kept in a field and registered again on each interactive
     * login.
     */
    private TapLoginHelper.TapLoginResultCallback tapLoginResultCallback = new TapLoginHelper.TapLoginResultCallback() {
        @Override
        public void onLoginSuccess(AccessToken token) {
            loginDone(token);
        }

        @Override
        public void onLoginCancel() {
            // Cancellation is reported as a failure with a fixed message.
            _mLoginListener.onLoginFail("取消登录");
        }

        @Override
        public void onLoginError(AccountGlobalError error) {
            _mLoginListener.onLoginFail(error.getMessage());
        }
    };

    /**
     * The token is final so the asynchronous qualification callback can pass it on.
     */
    private void loginDone(final AccessToken accessToken) {
        if (_mIsGouHuoTest) {
            TapLoginHelper.getTestQualification(new Api.ApiCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean passed) {
                    if (passed) {
                        Log.i(TAG, "Check test qualification success!");
                        _doLoginDone(accessToken);
                    } else {
                        Log.e(TAG, "Check test qualification fail!");
                        // A user without test qualification gets a failure, even though the TapTap
                        // login itself succeeded.
                        _mLoginListener.onLoginFail("您还没有获得篝火测试资格");
                    }
                }

                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, "Check test qualification error!");
                    _mLoginListener.onLoginFail("检测测试资格异常" + error.getMessage());
                }
            });
        } else {
            _doLoginDone(accessToken);
        }
    }

    private void _doLoginDone(AccessToken accessToken) {
        SDKUser user = new SDKUser();
        Profile pro = TapLoginHelper.getCurrentProfile();

        // The user fields come from the SDK's current profile, not from the token. The token field
        // is always an empty string.
        user.channelUserID = pro.getUnionid();
        user.channelUserName = pro.getName();
        user.channelUserAvatar = pro.getAvatar();
        user.token = "";

        _mLoginListener.onLoginSuccess(user);
    }

    /**
     * Skipped before init, so the SDK is never called before it has been set up.
     */
    public void logout() {
        if (initialized)
            TapLoginHelper.logout();
    }

    public void openMoment(final String sceneId, final TapMomentListener listener) {
        this._mMomentListener = listener;
        Map<String, String> launchParams = new HashMap<>();
        // The scene id is sent as the "scene_id" launch parameter. The result comes back through
        // the callback installed in init.
        launchParams.put("scene_id", sceneId);
        TapMoment.directlyOpen(TapMoment.ORIENTATION_SENSOR, "tap://moment/scene/", launchParams);
    }

    public void closeMoment(final TapMomentListener listener) {
        this._mMomentListener = listener;
        // Closing reports through the same shared callback as opening.
        TapMoment.close();
    }

    public void fetchMomentNotify(final TapMomentListener listener) {
        this._mMomentListener = listener;
        // The notification result comes back through the shared moment callback to this listener.
        TapMoment.fetchNotification();
    }

}
