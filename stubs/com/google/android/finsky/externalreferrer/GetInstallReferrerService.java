package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

/**
 * Stand-in for the Play Store's install-referrer service (the Play Store is not rebuilt here),
 * offered for com.android.vending/com.google.android.finsky.externalreferrer.GetInstallReferrerService.
 * It answers the referrer that it was given, under the keys that ReferrerDetails reads.
 */
public class GetInstallReferrerService extends IGetInstallReferrerService.Stub {

    private final Bundle mReferrer = new Bundle();

    public GetInstallReferrerService(String installReferrer, long referrerClickTimestampSeconds,
                                     long installBeginTimestampSeconds) {
        mReferrer.putString("install_referrer", installReferrer);
        mReferrer.putLong("referrer_click_timestamp_seconds", referrerClickTimestampSeconds);
        mReferrer.putLong("install_begin_timestamp_seconds", installBeginTimestampSeconds);
    }

    @Override
    public Bundle c(Bundle request) {
        return new Bundle(mReferrer);
    }
}
