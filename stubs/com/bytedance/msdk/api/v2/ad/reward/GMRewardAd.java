// Stand-in for the GroMore ad SDK's rewarded video (not served by any registry): loads and plays nothing; keeps what it is given so a test can answer as the service would.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

public class GMRewardAd {
    /** The instance whose loadAd ran last, so a test can reach it. */
    public static GMRewardAd last;

    /** The load callback a test answers (onRewardVideoCached, onRewardVideoLoadFail, ...). */
    public GMRewardedAdLoadCallback loadCallback;
    /** What isReady() answers; false until a test sets it. */
    public boolean ready;
    /** The show listener a test drives. */
    public GMRewardedAdListener listener;
    /** True once showRewardAd was called. */
    public boolean shown;

    public GMRewardAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMAdSlotRewardVideo slot, GMRewardedAdLoadCallback callback) {
        this.loadCallback = callback;
        last = this;
    }

    public boolean isReady() {
        return ready;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        shown = true;
    }
}
