// Stand-in for the GroMore ad SDK's user segment info (not served by any registry): holds the values it is given.
package com.bytedance.msdk.api.v2;

public class GMConfigUserInfoForSegment {
    public String userId;
    public String channel;
    public String subChannel;
    public String userValueGroup;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setUserValueGroup(String userValueGroup) {
        this.userValueGroup = userValueGroup;
    }
}
