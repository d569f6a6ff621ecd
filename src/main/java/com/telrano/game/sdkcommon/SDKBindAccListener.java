/*
 * Result of bindAcc; SDKImplBase's default reports failure and a null user.
 */
package com.telrano.game.sdkcommon;

public abstract class SDKBindAccListener {
    public void onBindAccDone(boolean success, String reason, SDKUser user) {
    }
}
