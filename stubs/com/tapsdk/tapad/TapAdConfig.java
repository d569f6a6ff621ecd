// Stand-in for the TapAd SDK's configuration (not served by any registry): the builder accepts the settings and keeps none.
package com.tapsdk.tapad;

public class TapAdConfig {

    public static class Builder {

        public Builder withGameChannel(String gameChannel) {
            return this;
        }

        public Builder withCustomController(TapAdCustomController customController) {
            return this;
        }

        public Builder withMediaId(long mediaId) {
            return this;
        }

        public Builder withMediaName(String mediaName) {
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            return this;
        }

        public Builder withMediaVersion(String mediaVersion) {
            return this;
        }

        public Builder withTapClientId(String tapClientId) {
            return this;
        }

        public Builder enableDebug(boolean debug) {
            return this;
        }

        /**
         * Returns a config without the values set above, unlike the SDK's builder, which keeps
         * them.
         */
        public TapAdConfig build() {
            return new TapAdConfig();
        }
    }
}
