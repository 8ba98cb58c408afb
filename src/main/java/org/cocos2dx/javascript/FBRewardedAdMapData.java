package org.cocos2dx.javascript;

import com.facebook.ads.RewardedVideoAd;

/**
 * One rewarded ad of FacebookRewardedVideoAdHelper and its load status.
 */
public class FBRewardedAdMapData {

    /**
     * The ordinals are sent to JS, so the order stays.
     */
    public enum Staus {
        Unknown,
        Loading,
        LoadFinish,
        LoadFail
    }

    public Staus status = Staus.Unknown;

    public RewardedVideoAd rewardAd = null;

    public FBRewardedAdMapData setStatus(Staus status) {
        this.status = status;
        return this;
    }

    public boolean isLoaded() {
        return status == Staus.LoadFinish && rewardAd != null;
    }
}
