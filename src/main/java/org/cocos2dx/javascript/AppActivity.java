/*
 * Hosts the game and links it to the Java helpers. onCreate saves the application context for
 * isDebug, hands the activity to the ad, Firebase and install-referrer helpers, and makes a
 * GooglePayV1 the billing object. From then on that object receives each lifecycle call and
 * activity result. callJS goes the other way: it pastes a call string together and evaluates it on
 * the GL thread.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;

/**
 * The game's activity: starts the helpers and the billing object, forwards its lifecycle to the
 * billing object, and answers the JS layer through callJS.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate; until then isDebug gives false.
     */
    private static Context sContext = null;

    BaseGooglePay mGooglePay = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = getApplicationContext();

        FacebookRewardedVideoAdHelper.getInstance().init(this);
        FirebaseHelper.getInstance().init(this);
        GoogleInstallReferrerHelper.getInstance().setContext(this);
        // mGooglePay stays null until here, so the forwarding callbacks below rely on onCreate
        // having run first.
        mGooglePay = new GooglePayV1();
        mGooglePay.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGooglePay.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGooglePay.onPause();
    }

    @Override
    protected void onDestroy() {
        FacebookRewardedVideoAdHelper.getInstance().destroy();
        mGooglePay.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mGooglePay.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Has the game's JS run function(args); on the GL thread.
     */
    public void callJS(final String function, final String args) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // args is pasted in as it is, so a string must bring its own quotes: callJS("f",
                // "\"a\"") evaluates f("a");.
                Cocos2dxJavascriptJavaBridge.evalString(function + "(" + args + ");");
            }
        });
    }

    public void callJS(String function, JSONArray args) {
        // The array's text becomes one argument, so ["x",1] gives f(["x",1]);.
        callJS(function, args.toString());
    }

    /**
     * True when the running app is debuggable.
     */
    public static boolean isDebug() {
        return sContext != null && (sContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
