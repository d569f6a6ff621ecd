// Stand-in for the TapAd SDK's ad request (not served by any registry): keeps the ad space it is for.
package com.tapsdk.tapad;

public class AdRequest {
    public final int spaceId;

    private AdRequest(Builder builder) {
        spaceId = builder.spaceId;
    }

    public static class Builder {
        private int spaceId;

        public Builder withSpaceId(int spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withRewordName(String rewardName) {
            return this;
        }

        public Builder withUserId(String userId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
