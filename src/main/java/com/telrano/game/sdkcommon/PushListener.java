/*
 * Receives the push client id that getPushClientId fetches.
 */
package com.telrano.game.sdkcommon;

public abstract class PushListener {
    public void onGetPushClientId(String cid) {
    }
}
