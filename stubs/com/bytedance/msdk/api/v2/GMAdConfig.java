// Stand-in for the GroMore ad SDK's configuration (not served by any registry): the builder accepts the settings and keeps none.
package com.bytedance.msdk.api.v2;

import org.json.JSONObject;

public class GMAdConfig {

    public static class Builder {

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setPublisherDid(String publisherDid) {
            return this;
        }

        public Builder setOpenAdnTest(boolean openAdnTest) {
            return this;
        }

        public Builder setConfigUserInfoForSegment(GMConfigUserInfoForSegment userInfoForSegment) {
            return this;
        }

        public Builder setPangleOption(GMPangleOption pangleOption) {
            return this;
        }

        public Builder setPrivacyConfig(GMPrivacyConfig privacyConfig) {
            return this;
        }

        public Builder setCustomLocalConfig(JSONObject customLocalConfig) {
            return this;
        }

        /**
         * Returns a config holding none of the values set above, unlike the SDK's builder, which
         * builds them in.
         */
        public GMAdConfig build() {
            return new GMAdConfig();
        }
    }
}
