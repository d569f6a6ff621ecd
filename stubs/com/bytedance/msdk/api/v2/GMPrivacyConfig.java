// Stand-in for the GroMore ad SDK's privacy settings (not served by any registry): overridable answers, by default allowing and providing nothing.
package com.bytedance.msdk.api.v2;

public abstract class GMPrivacyConfig {

    public boolean isCanUsePhoneState() {
        return false;
    }

    public String getMacAddress() {
        return null;
    }

    public GMAdConstant.ADULT_STATE getAgeGroup() {
        return null;
    }
}
