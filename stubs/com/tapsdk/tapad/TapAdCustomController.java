// Stand-in for the TapAd SDK's privacy controller (not served by any registry): overridable answers, by default allowing nothing and providing nothing.
package com.tapsdk.tapad;

public class TapAdCustomController {

    public boolean alist() {
        return false;
    }

    public boolean isCanUseWifiState() {
        return false;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public boolean isCanUseLocation() {
        return false;
    }

    public String getDevOaid() {
        return null;
    }

    public boolean isCanUseAndroidId() {
        return false;
    }

    public CustomUser provideCustomUser() {
        return null;
    }
}
