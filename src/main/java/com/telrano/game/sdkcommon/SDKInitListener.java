/*
 * Outcome of ISDKImpl.init; SDKProxy only logs either callback.
 */
package com.telrano.game.sdkcommon;

public abstract class SDKInitListener {
    public void onInitSuccess() {
    }

    public void onInitFail() {
    }
}
