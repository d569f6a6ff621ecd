// Stand-in for the TapAd SDK's ad loader (not served by any registry): loads nothing, keeps the request and listener so a test can answer as TapAd would.
package com.tapsdk.tapad;

public class TapAdNative {

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);

        void onError(int code, String message);
    }

    /** The last request and listener; a test calls onRewardVideoAdLoad(new TapRewardVideoAd()) or onError. */
    public static AdRequest lastRequest;
    public static RewardVideoAdListener lastListener;

    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        lastRequest = request;
        lastListener = listener;
    }
}
