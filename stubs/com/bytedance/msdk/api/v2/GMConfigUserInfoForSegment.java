// Stand-in for the GroMore ad SDK's user segment info (not served by any registry): accepts the values and keeps none.
package com.bytedance.msdk.api.v2;

public class GMConfigUserInfoForSegment {
    public void setUserId(String userId) {
    }

    public void setChannel(String channel) {
    }

    public void setSubChannel(String subChannel) {
    }

    public void setUserValueGroup(String userValueGroup) {
    }
}
