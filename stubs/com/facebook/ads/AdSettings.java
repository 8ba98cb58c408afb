package com.facebook.ads;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Audience Network SDK's AdSettings (not served): keeps the test device ids and
 * the integration error mode.
 */
public class AdSettings {

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    static final Set<String> sTestDevices = new LinkedHashSet<String>();

    static IntegrationErrorMode sIntegrationErrorMode = null;

    public static void turnOnSDKDebugger(Context context) {
        Log.d("AdSettings", "SDK debugger on for " + context.getPackageName());
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
        sIntegrationErrorMode = mode;
    }

    public static void clearTestDevices() {
        sTestDevices.clear();
    }

    public static void addTestDevice(String deviceIdHash) {
        sTestDevices.add(deviceIdHash);
    }
}
