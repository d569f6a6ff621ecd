// Stand-in for the TapAd SDK's rewarded video (not served by any registry): plays nothing, keeps the listener so a test can drive it as TapAd would.
package com.tapsdk.tapad;

import android.app.Activity;

public class TapRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errCode, String errMsg);

        void onSkippedVideo();
    }

    /** The listener a test drives. */
    public RewardAdInteractionListener listener;
    /** True once showRewardVideoAd was called. */
    public boolean shown;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        shown = true;
    }
}
