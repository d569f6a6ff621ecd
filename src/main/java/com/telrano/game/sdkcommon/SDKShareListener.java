/*
 * Share outcome; SDKImplBase's defaults always pass null args.
 */
package com.telrano.game.sdkcommon;

import org.json.JSONObject;

public abstract class SDKShareListener {
    public void onShareCompleted(boolean success, JSONObject args) {
    }
}
