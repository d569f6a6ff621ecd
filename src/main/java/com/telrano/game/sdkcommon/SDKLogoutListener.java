/*
 * Told when the SDK logs out; SDKProxy forwards this to NativeCall.
 */
package com.telrano.game.sdkcommon;

public abstract class SDKLogoutListener {
    public void onLogoutDone() {
    }
}
