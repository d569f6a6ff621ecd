// Stand-in for the GroMore ad SDK's reward result (not served by any registry): a test builds one with the verification result the service would give.
package com.bytedance.msdk.api.reward;

public class RewardItem {
    private final boolean rewardVerify;

    public RewardItem(boolean rewardVerify) {
        this.rewardVerify = rewardVerify;
    }

    public boolean rewardVerify() {
        return rewardVerify;
    }
}
