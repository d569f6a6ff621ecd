// Stand-in for the TalkingData statistics SDK's user profile (not served by any registry): holds the name it is given.
package com.tendcloud.tenddata;

public class TalkingDataProfile {
    private String name;

    public static TalkingDataProfile createProfile() {
        return new TalkingDataProfile();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
