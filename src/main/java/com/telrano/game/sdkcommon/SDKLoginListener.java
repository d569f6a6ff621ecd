/*
 * Outcome of login: an SDKUser on success, else a reason text.
 */
package com.telrano.game.sdkcommon;

public abstract class SDKLoginListener {
    public void onLoginSuccess(SDKUser user) {
    }

    public void onLoginFail(String reason) {
    }
}
