package com.telrano.game.sdkcommon;

/**
 * Answers from an ads impl. Both callbacks default to no-ops; override only the ones needed.
 */
public abstract class AdvertiseListener {
    public void onNotifyAdsIsReady(boolean isReady, int errcode) {
    }

    public void onRewardAdvertiseFinish(boolean isRewardCompleted) {
    }
}
