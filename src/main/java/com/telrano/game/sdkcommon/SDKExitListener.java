package com.telrano.game.sdkcommon;

public abstract class SDKExitListener {
    public void onExitSuccess() {
    }

    public void onExitFail() {
    }

    /**
     * The SDK has no exit UI of its own, so the game shows its own dialog.
     */
    public void onExitWithoutSDKHandled() {
    }
}
