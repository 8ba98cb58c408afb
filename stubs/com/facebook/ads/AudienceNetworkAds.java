/*
 * Imitates Audience Network's entry point; unlike the real SDK, which initializes asynchronously,
 * initialize() here sets one static flag and calls its listener at once.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Audience Network SDK's entry point (not served; the ad service is not rebuilt):
 * not initialized until initialize() runs, which reports an InitResult to the listener.
 */
public class AudienceNetworkAds {

    private static boolean sInitialized = false;

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {

        private final String mMessage;

        InitResult(String message) {
            mMessage = message;
        }

        public String getMessage() {
            return mMessage;
        }
    }

    public static class InitSettingsBuilder {

        private final Context mContext;

        private InitListener mInitListener = null;

        InitSettingsBuilder(Context context) {
            mContext = context;
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            mInitListener = listener;
            return this;
        }

        public void initialize() {
            sInitialized = true;
            if (mInitListener != null) {
                mInitListener.onInitialized(new InitResult("Audience Network stand-in initialized for " + mContext.getPackageName()));
            }
        }
    }

    public static boolean isInitialized(Context context) {
        return sInitialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder(context);
    }
}
