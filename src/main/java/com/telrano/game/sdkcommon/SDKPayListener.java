/*
 * Outcome of pay: an SDKPayResult on success, else a message.
 */
package com.telrano.game.sdkcommon;

public abstract class SDKPayListener {
    public void onPaySuccess(SDKPayResult result) {
    }

    public void onPayFail(String message) {
    }
}
