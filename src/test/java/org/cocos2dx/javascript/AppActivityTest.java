/*
 * Checks under Robolectric that starting the activity gives the helpers that activity, selects
 * GooglePayV1 and binds one service, and that callJS turns a function name and argument into one
 * script line.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class AppActivityTest extends HostTest {

    @Test
    public void startGivesEachHelperTheActivityAndCallJsReachesTheBridge() {
        start(null);

        assertSame(activity, FacebookRewardedVideoAdHelper.getInstance().getAppActivity());
        assertSame(activity, FirebaseHelper.getInstance().mContext);
        assertTrue(activity.mGooglePay instanceof GooglePayV1);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        GoogleInstallReferrerHelper.getInstance().connect(null);
        assertTrue(logged("GoogleInstallReferrerHelper").contains("onInstallReferrerSetupFinished code : 2"));

        activity.callJS("f", "\"a\"");
        // The argument is passed already quoted, so it appears unchanged inside the parentheses,
        // giving f("a"); as the only recorded script.
        assertEquals(Arrays.asList("f(\"a\");"), js());
    }
}
