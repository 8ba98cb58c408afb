/*
 * Exercises the static Ex calls of FacebookRewardedVideoAdHelper, which key each ad by name, and
 * follows each ad through getAdLoadStatusEx. That call gives a Staus ordinal, or -1 when the name
 * has no entry. Loads and shows finish only when the main looper idles.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class FacebookRewardedVideoAdHelperTest extends HostTest {

    private static int status(String adName) {
        return FacebookRewardedVideoAdHelper.getAdLoadStatusEx(adName);
    }

    @Test
    public void loadShowEarnTheRewardAndLoadAgain() {
        start(null);
        FacebookRewardedVideoAdHelper.loadAdEx("reward1", "unit1", "user", "chips");
        FacebookRewardedVideoAdHelper.loadAdEx("reward2", "unit2", "user", "chips");
        // The ad is still Loading here, because the load result is delivered only once idle() runs
        // the main looper.
        assertEquals(FBRewardedAdMapData.Staus.Loading.ordinal(), status("reward1"));
        idle();
        assertEquals(FBRewardedAdMapData.Staus.LoadFinish.ordinal(), status("reward1"));
        assertEquals(FBRewardedAdMapData.Staus.LoadFinish.ordinal(), status("reward2"));

        // Loading an ad that is already loaded adds no second Loaded event, as the expected list
        // shows.
        FacebookRewardedVideoAdHelper.loadAdEx("reward1", "unit1", "user", "chips");
        FacebookRewardedVideoAdHelper.showAdEx("reward1");
        idle();
        assertEquals(Arrays.asList("jsOnFBRewardedVideoLoaded(\"reward1\");", "jsOnFBRewardedVideoLoaded(\"reward2\");",
                "jsOnFBRewardedVideoImpression(\"reward1\");", "jsOnFBRewardedVideoEarnedReward(\"reward1\");",
                "jsOnFBRewardedVideoDismissed(\"reward1\");"), js());
        // After dismissal the entry falls back to Unknown, so the next loadAdEx starts a fresh
        // load.
        assertEquals(FBRewardedAdMapData.Staus.Unknown.ordinal(), status("reward1"));

        FacebookRewardedVideoAdHelper.loadAdEx("reward1", "unit1", "user", "chips");
        assertEquals(FBRewardedAdMapData.Staus.Loading.ordinal(), status("reward1"));
    }

    @Test
    public void emptyAdUnitFailsToLoadAndMayRetry() {
        start(null);
        FacebookRewardedVideoAdHelper.loadAdEx("reward1", "", "user", "chips");
        idle();
        assertEquals(Arrays.asList("jsOnFBRewardedVideoFailedToLoad(\"reward1\");"), js());
        assertEquals(FBRewardedAdMapData.Staus.LoadFail.ordinal(), status("reward1"));

        // A failed entry may be loaded again; it goes straight back to Loading.
        FacebookRewardedVideoAdHelper.loadAdEx("reward1", "", "user", "chips");
        assertEquals(FBRewardedAdMapData.Staus.Loading.ordinal(), status("reward1"));
    }

    @Test
    public void debuggableAppLoadsOnlyAfterATestDeviceIsAdded() {
        // The flag is set before start so that AppActivity.isDebug, which reads the context saved
        // in onCreate, is true.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        start(null);
        FacebookRewardedVideoAdHelper.loadAdEx("reward1", "unit1", "user", "chips");
        // In a debuggable app nothing is loaded, and no entry is made, until a test device id is
        // added.
        assertEquals(-1, status("reward1"));

        FacebookRewardedVideoAdHelper.addTestAdsDeviceIdEx("device1");
        FacebookRewardedVideoAdHelper.loadAdEx("reward1", "unit1", "user", "chips");
        assertEquals(FBRewardedAdMapData.Staus.Loading.ordinal(), status("reward1"));
    }

    @Test
    public void unknownAdIsMinusOneAndDestroyInvalidatesLoadedAds() {
        start(null);
        assertEquals(-1, status("never"));
        FacebookRewardedVideoAdHelper.loadAdEx("reward1", "unit1", "user", "chips");
        idle();
        FacebookRewardedVideoAdHelper helper = FacebookRewardedVideoAdHelper.getInstance();
        assertFalse(helper.isAdInvalidated("reward1"));

        // Destroying the activity reaches the helper through AppActivity.onDestroy and invalidates
        // the loaded ad.
        controller.pause().stop().destroy();
        assertTrue(helper.isAdInvalidated("reward1"));
    }
}
