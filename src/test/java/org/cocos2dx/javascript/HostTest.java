/*
 * Base for the Robolectric tests. Each test starts from fresh helper singletons, brings up
 * AppActivity through a controller, and reads the JS scripts and other messages from ShadowLog by
 * tag.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts AppActivity under Robolectric with fresh helpers, and reads what the JS layer receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    ActivityController<AppActivity> controller;

    AppActivity activity;

    @Before
    public void resetHelpers() {
        // The helpers are singletons kept in static fields, so without this reset a test would see
        // the previous test's activity and ads.
        ReflectionHelpers.setStaticField(FacebookRewardedVideoAdHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FirebaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(GoogleInstallReferrerHelper.class, "mInstance", null);
    }

    AppActivity start(Intent intent) {
        // setup drives the activity through create, start and resume, and the following idle runs
        // whatever those callbacks posted.
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs everything queued on the main looper; asynchronous results in these tests appear
        // only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts that reached the JS layer, in order. */
    static List<String> js() {
        return logged("Cocos2dxJavascriptJavaBridge");
    }

    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<String>();
        // ShadowLog keeps each entry for the whole test, so every call returns the full history,
        // oldest first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
