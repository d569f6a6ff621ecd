package com.telrano.game.sdkcommon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in account as a channel SDK reports it. Null fields are left out of the JSON.
 */
public class SDKUser {
    public String loginChannel;
    public String channelUserID;
    public String channelUserName;
    public String channelUserAvatar;
    public String token;
    public String tdChannelID;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("loginChannel", loginChannel);
        json.put("channelUserID", channelUserID);
        json.put("channelUserName", channelUserName);
        json.put("channelUserAvatar", channelUserAvatar);
        json.put("token", token);
        json.put("tdChannelID", tdChannelID);
        return json;
    }
}
