package com.telrano.game.sdkcommon;

import org.json.JSONObject;

/**
 * Answer of a channel function called by name; null when the channel has no answer.
 */
public abstract class SDKCallFuncListener {
    public void callback(JSONObject result) {
    }
}
