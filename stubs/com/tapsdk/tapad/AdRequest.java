// Stand-in for the TapAd SDK's ad request (not served by any registry): holds the values the builder was given.
package com.tapsdk.tapad;

public class AdRequest {
    public final int spaceId;
    public final String rewardName;
    public final String userId;

    private AdRequest(Builder builder) {
        spaceId = builder.spaceId;
        rewardName = builder.rewardName;
        userId = builder.userId;
    }

    public static class Builder {
        private int spaceId;
        private String rewardName;
        private String userId;

        public Builder withSpaceId(int spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withRewordName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
