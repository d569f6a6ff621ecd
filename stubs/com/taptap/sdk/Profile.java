// Stand-in for the TapTap login SDK's user profile (not served by any registry): a test builds one with the values TapTap would return.
package com.taptap.sdk;

public class Profile {
    private final String unionid;
    private final String name;
    private final String avatar;

    public Profile(String unionid, String name, String avatar) {
        this.unionid = unionid;
        this.name = name;
        this.avatar = avatar;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
