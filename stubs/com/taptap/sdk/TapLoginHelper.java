// Stand-in for the TapTap login SDK (not served by any registry): keeps what it is handed so a test can answer as TapTap would; it logs no one in.
package com.taptap.sdk;

import android.app.Activity;

import com.taptap.sdk.net.Api;

public class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    /** Client id given to init; null until init is called. */
    public static String clientId;
    /** Set by a test (as after a TapTap login); null means nobody is logged in. */
    public static Profile currentProfile;
    public static AccessToken currentAccessToken;
    /** The registered callback, on which a test calls onLoginSuccess/onLoginCancel/onLoginError. */
    public static TapLoginResultCallback loginCallback;
    /** The callback of the last getTestQualification call, answered by a test. */
    public static Api.ApiCallback<Boolean> qualificationCallback;

    public static void init(Activity activity, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void logout() {
        currentProfile = null;
        currentAccessToken = null;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    /** The login UI is TapTap's own: a test answers through loginCallback. */
    public static void startTapLogin(Activity activity, String... permissions) {
    }

    public static void getTestQualification(Api.ApiCallback<Boolean> callback) {
        qualificationCallback = callback;
    }
}
