package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's JS bridge (the host engine, not served and not rebuilt here).
 * There is no JS engine: evalString logs the script it is given under the tag
 * Cocos2dxJavascriptJavaBridge, so that a run shows what the JS layer receives.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String script) {
        Log.d("Cocos2dxJavascriptJavaBridge", script);
    }
}
