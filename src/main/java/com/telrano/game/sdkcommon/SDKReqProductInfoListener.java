package com.telrano.game.sdkcommon;

import org.json.JSONObject;

public abstract class SDKReqProductInfoListener {
    /**
     * pidArgs maps each product id to an array with its data.
     */
    public void onGetProductInfoSuccess(JSONObject pidArgs) {
    }

    public void onGetProductInfoFail() {
    }
}
