package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's S2SRewardedVideoAdListener (not served): the callbacks of
 * a rewarded video ad, with server-side reward validation.
 */
public interface S2SRewardedVideoAdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();

    void onRewardServerSuccess();

    void onRewardServerFailed();
}
