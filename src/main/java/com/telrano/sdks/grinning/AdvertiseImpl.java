/*
 * Combines several ad provider implementations behind one IAdvertiseImpl. initImpl registers
 * whichever providers load, lifecycle calls fan out to them, and preloadAds stores two weights and
 * draws a random provider order. isAdsReady walks that order until a provider reports ready and
 * leaves it in currentAdsType, which showRewardAds then plays before redrawing. Readiness checks
 * report not ready until preloadAds has stored the weights.
 */
package com.telrano.sdks.grinning;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.telrano.game.sdkcommon.AdvertiseListener;
import com.telrano.game.sdkcommon.IAdvertiseImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseImpl implements IAdvertiseImpl{
    private String TAG = "OpenewAds";
    private IAdvertiseImpl mBuadsImpl = null;
    private IAdvertiseImpl mGdtadsImpl = null;
    private IAdvertiseImpl mCoraladsImpl = null;

    /**
     * Relative weights read by genAdsType; both start at 50, so the draw is even until preloadAds
     * replaces them.
     */
    private int buadsOdd = 50;
    private int gdtadsOdd = 50;

    /**
     * Provider that showRewardAds uses; genAdsType sets it, and _checkAdsReady overwrites it with
     * the type it is asking.
     */
    private AdsSdkType currentAdsType = AdsSdkType.GDTADS;
    
    enum AdsSdkType {
        GDTADS,
        BUADS,
        CORAL,
    }

    /**
     * Queue of types still to try: genAdsType refills it with two entries and _checkAdsReady
     * removes one per attempt.
     */
    private List<AdsSdkType> mCheckOrder = null;
    private HashMap<AdsSdkType, IAdvertiseImpl> mSdkType2Impl = null;
    /**
     * Filled only for BUADS and GDTADS, and only by preloadAds; a type without a positive weight
     * here is skipped in readiness checks.
     */
    private HashMap<AdsSdkType, Integer> mSdkType2Odd = null;

    /**
     * Not-ready code kept when another attempt follows; reported once the queue runs empty.
     */
    private int mLastErrCode = 0;

    public AdvertiseImpl() {
        mSdkType2Impl = new HashMap<>();
        mSdkType2Odd = new HashMap<>();
        mCheckOrder = new ArrayList<>();
    }
    
    @Override
    public boolean isInAdsProcess(Application app) {
      return false;
    }

    @Override
    public void onAppCreate(Context ctx) {
        // HashMap iteration, so providers get this and the other forwarded calls in no fixed
        // order.
        for (Map.Entry<AdsSdkType, IAdvertiseImpl> entry: mSdkType2Impl.entrySet()) {
            entry.getValue().onAppCreate(ctx);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (Map.Entry<AdsSdkType, IAdvertiseImpl> entry: mSdkType2Impl.entrySet()) {
            entry.getValue().onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (Map.Entry<AdsSdkType, IAdvertiseImpl> entry: mSdkType2Impl.entrySet()) {
            entry.getValue().onPause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (Map.Entry<AdsSdkType, IAdvertiseImpl> entry: mSdkType2Impl.entrySet()) {
            entry.getValue().onDestroy(activity);
        }
    }

    @Override
    public void initImpl(Application app) {
        // Each provider loads by reflection and any exception is swallowed, so one that fails to
        // load stays out of mSdkType2Impl. The field is assigned before its initImpl runs, so a
        // provider whose initImpl throws is neither registered nor retried later.
        if (mBuadsImpl == null) {
            try {
                Class<?> cls = Class.forName("com.telrano.sdks.buads.AdvertiseImpl");
                mBuadsImpl = (IAdvertiseImpl)cls.newInstance();
                mBuadsImpl.initImpl(app);
                mSdkType2Impl.put(AdsSdkType.BUADS, mBuadsImpl);
              } catch (Exception e) {}
        }
        if (mGdtadsImpl == null) {
            try {
                Class<?> cls = Class.forName("com.telrano.sdks.gdtads.AdvertiseImpl");
                mGdtadsImpl = (IAdvertiseImpl)cls.newInstance();
                mGdtadsImpl.initImpl(app);
                mSdkType2Impl.put(AdsSdkType.GDTADS, mGdtadsImpl);
            } catch (Exception e) {}
        }
        if (mCoraladsImpl == null) {
            try {
                Class<?> cls = Class.forName("com.telrano.sdks.coralads.AdvertiseImpl");
                mCoraladsImpl = (IAdvertiseImpl)cls.newInstance();
                mCoraladsImpl.initImpl(app);
                mSdkType2Impl.put(AdsSdkType.CORAL, mCoraladsImpl);
            } catch (Exception e) {}
        }
    }

    @Override
    public void preloadAds(Activity activity, JSONObject payment) {
        for (Map.Entry<AdsSdkType, IAdvertiseImpl> entry: mSdkType2Impl.entrySet()) {
            entry.getValue().preloadAds(activity, payment);
        }

        // A missing buadsOdd leaves both weights unchanged; a missing gdtadsOdd keeps the new
        // buads weight beside the old gdt one. The order is redrawn either way.
        try {
            buadsOdd = payment.getInt("buadsOdd");
            mSdkType2Odd.put(AdsSdkType.BUADS, buadsOdd);
            gdtadsOdd = payment.getInt("gdtadsOdd");
            mSdkType2Odd.put(AdsSdkType.GDTADS, gdtadsOdd);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }

        genAdsType();
    }
    
    /**
     * Example: weights 30 and 70 give si in 0..99; r = 0.25 gives si 25, below 30, so BUADS goes
     * first, while r = 0.5 gives 50 and GDTADS goes first. With both weights zero, si is 0 and
     * GDTADS wins.
     */
    private void genAdsType() {
        mCheckOrder.clear();

        double r = Math.random();
        int si = (int)(r * (gdtadsOdd + buadsOdd));
        if (si < buadsOdd) {
            currentAdsType = AdsSdkType.BUADS;
            mCheckOrder.add(AdsSdkType.BUADS);
            mCheckOrder.add(AdsSdkType.GDTADS);
        } else {
            currentAdsType = AdsSdkType.GDTADS;
            mCheckOrder.add(AdsSdkType.GDTADS);
            mCheckOrder.add(AdsSdkType.BUADS);
        }

        Log.d(TAG, String.format("random cur ads type, buads[1:%d] vs gdt[0:%d], r=%d, winner: ", buadsOdd, gdtadsOdd, si) + currentAdsType);
    }

    /**
     * Pops the next type and asks its provider; not ready moves on while entries remain, otherwise
     * that answer is passed on. Types lacking a positive weight or a loaded provider are skipped
     * by recursion, and an empty queue reports false with mLastErrCode.
     */
    private void _checkAdsReady(String adsPaymentId, final AdvertiseListener lsn) {
        if (mCheckOrder.size() > 0) {
            final AdsSdkType adstype = mCheckOrder.get(0);
            mCheckOrder.remove(0);
            if (!mSdkType2Odd.containsKey(adstype) || mSdkType2Odd.get(adstype) <= 0) {
                _checkAdsReady(adsPaymentId, lsn);
                return;
            }

            currentAdsType = adstype;
            IAdvertiseImpl impl = mSdkType2Impl.get(adstype);
            if (impl != null) {
                impl.isAdsReady(adsPaymentId, new AdvertiseListener() {
                    @Override
                    public void onNotifyAdsIsReady(boolean ready, int errCode) {
                        if (ready) {
                            lsn.onNotifyAdsIsReady(ready, errCode);
                        } else {
                            if (mCheckOrder.size() > 0) {
                                mLastErrCode = errCode;
                                _checkAdsReady(adsPaymentId, lsn);
                            } else {
                                lsn.onNotifyAdsIsReady(ready, errCode);
                            }
                        }
                    }
                });
            } else {
                _checkAdsReady(adsPaymentId, lsn);
            }

        } else {
            lsn.onNotifyAdsIsReady(false, mLastErrCode);
        }
    }

    @Override
    public void isAdsReady(String adsPaymentId, final AdvertiseListener lsn) {
        // A failed check has used up the queue, so a new order is drawn; success keeps
        // currentAdsType for showRewardAds.
        _checkAdsReady(adsPaymentId, new AdvertiseListener() {
            @Override
            public void onNotifyAdsIsReady(boolean ready, int errCode) {
                if (!ready) {
                    genAdsType();
                }

                lsn.onNotifyAdsIsReady(ready, errCode);
            }
        });
    }

    @Override
    public void showRewardAds(String advertiseId, AdvertiseListener listener) {
        // No provider for currentAdsType ends the reward at once as unfinished.
        IAdvertiseImpl impl = mSdkType2Impl.get(currentAdsType);
        if (impl == null) {
            listener.onRewardAdvertiseFinish(false);
            Log.e(TAG, "can't find impl for ads sdk type = "+currentAdsType);
            return;
        }

        // The caller's listener goes straight to the provider, and currentAdsType may be redrawn
        // before it reports.
        impl.showRewardAds(advertiseId, listener);
        genAdsType();   // 下一次播放新的广告
    }

    @Override
    public void showBannerAds(String advertiseId) {
    }
    
    @Override
    public String[] getRequestPermission() {
        // Collected through a set, so duplicates collapse, null arrays are skipped and order is
        // unspecified.
        Set<String> set = new HashSet<>();
        for (Map.Entry<AdsSdkType, IAdvertiseImpl> entry: mSdkType2Impl.entrySet()) {
            String[] ps = entry.getValue().getRequestPermission();
            if (ps != null) {
                for (int i = 0; i < ps.length; i++)
                    set.add(ps[i]);
            }
        }

        return set.toArray(new String[0]);
    }

    @Override
    public int getPermissionRationaleText() {
        // The BUADS provider's text when it loaded, otherwise this module's own string.
        return mBuadsImpl != null ? mBuadsImpl.getPermissionRationaleText() : R.string.advertise_rationale_hint;
    }
}
