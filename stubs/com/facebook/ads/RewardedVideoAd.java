/*
 * Simulates a rewarded video ad's load and show cycle using loaded and destroyed flags, and
 * reports each outcome to the listener from the last loadAd.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Audience Network SDK's RewardedVideoAd (not served; the ad service is not
 * rebuilt). Every callback is posted to the main looper, never run from inside loadAd or show:
 * a load succeeds unless the placement id is empty, and showing a loaded ad logs the impression,
 * completes the video and closes it.
 */
public class RewardedVideoAd implements Ad {

    private static final String TAG = "RewardedVideoAd";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final String mPlacementId;

    private S2SRewardedVideoAdListener mListener = null;

    private boolean mLoaded = false;

    private boolean mInvalidated = false;

    public class LoadConfig {

        private RewardData mRewardData = null;

        private S2SRewardedVideoAdListener mListener = null;
    }

    public class LoadConfigBuilder {

        private final LoadConfig mConfig = new LoadConfig();

        public LoadConfigBuilder withRewardData(RewardData rewardData) {
            mConfig.mRewardData = rewardData;
            return this;
        }

        public LoadConfigBuilder withAdListener(S2SRewardedVideoAdListener listener) {
            mConfig.mListener = listener;
            return this;
        }

        public LoadConfig build() {
            return mConfig;
        }
    }

    /**
     * The context is ignored here, whereas the real SDK uses it to load and present the ad.
     */
    public RewardedVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        Log.d(TAG, "loadAd " + mPlacementId + " " + config.mRewardData);
        final S2SRewardedVideoAdListener listener = config.mListener;
        mListener = listener;
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlacementId == null || mPlacementId.isEmpty()) {
                    listener.onError(RewardedVideoAd.this, new AdError("empty placement id"));
                } else {
                    mLoaded = true;
                    listener.onAdLoaded(RewardedVideoAd.this);
                }
            }
        });
    }

    public boolean show() {
        final S2SRewardedVideoAdListener listener = mListener;
        if (!mLoaded) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(RewardedVideoAd.this, new AdError("ad is not loaded"));
                }
            });
            return false;
        }
        mLoaded = false;
        // Neither onAdClicked nor the reward server callbacks are ever called here, whereas the
        // real SDK reports server-side validation through onRewardServerSuccess or
        // onRewardServerFailed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoggingImpression(RewardedVideoAd.this);
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        });
        return true;
    }

    public boolean isAdInvalidated() {
        return mInvalidated;
    }

    public void destroy() {
        mLoaded = false;
        mInvalidated = true;
    }
}
