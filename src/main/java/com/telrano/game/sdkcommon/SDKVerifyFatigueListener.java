/*
 * Outcome of verifyFatigue: a JSON result, or a cancel, which SDKImplBase reports.
 */
package com.telrano.game.sdkcommon;

import org.json.JSONObject;

public abstract class SDKVerifyFatigueListener {
    public void onVerifyDone(JSONObject result) {
    }

    public void onVerifyCancel() {
    }
}
