/*
 * Tests GoogleInstallReferrerHelper.connect against a Play Store set up through Robolectric. The
 * first connect binds the install-referrer service, passes its ReferrerDetails to the callback and
 * caches them. After that, getInstallReferrer gives one query string and later connects answer
 * without binding again. Without a context, or without the store, connect gives no callback and
 * only logs.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.finsky.externalreferrer.GetInstallReferrerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class GoogleInstallReferrerHelperTest extends HostTest {

    /**
     * Each ReferrerDetails that connect hands to its callback, in order.
     */
    private final List<ReferrerDetails> mDetails = new ArrayList<ReferrerDetails>();

    /** Offers the install-referrer service as a phone's Play Store does. */
    private static void offerPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(80837300);
        shadowOf(app.getPackageManager()).installPackage(store);

        ComponentName component = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = component.getPackageName();
        resolve.serviceInfo.name = component.getClassName();
        // Without this resolve entry the client finds no service to bind, as in the second test.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolve);
        // Serves referrer utm_source=friend with click and install-begin timestamps of 100 and 200
        // seconds, which getInstallReferrer appends.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component,
                new GetInstallReferrerService("utm_source=friend", 100, 200));
    }

    @Test
    public void connectGetsTheReferrerOnceThenAnswersFromTheCache() {
        offerPlayStore();
        start(null);
        GoogleInstallReferrerHelper helper = GoogleInstallReferrerHelper.getInstance();
        // start already binds one connection, so the count is taken before connect.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        helper.connect(mDetails::add);
        idle();
        assertEquals("utm_source=friend", mDetails.get(0).getInstallReferrer());
        // getInstallReferrer joins the referrer and both timestamps into one query string.
        assertEquals("utm_source=friend&referrerClickTimestampSeconds=100&installBeginTimestampSeconds=200",
                helper.getInstallReferrer());

        helper.connect(mDetails::add);
        idle();
        assertEquals(2, mDetails.size());
        // The second connect still calls back, yet only one new binding was made in all, so it was
        // answered from the cache.
        assertEquals(bound + 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void withoutPlayStoreConnectEndsWithNoCallbackAndTriesAgain() {
        GoogleInstallReferrerHelper.getInstance().connect(mDetails::add);
        // Before any activity starts the helper has no context, so connect only logs this line.
        assertEquals(Collections.singletonList("this.mContext == null"), logged("GoogleInstallReferrerHelper"));

        start(null);
        GoogleInstallReferrerHelper.getInstance().connect(mDetails::add);
        GoogleInstallReferrerHelper.getInstance().connect(mDetails::add);
        idle();
        assertTrue(mDetails.isEmpty());
        // Both connects finish with code 2 and no callback; the failure is not cached, so each
        // call tries the binding again.
        assertEquals(Collections.nCopies(2, "onInstallReferrerSetupFinished code : 2"),
                logged("GoogleInstallReferrerHelper").stream()
                        .filter(m -> m.startsWith("onInstallReferrerSetupFinished")).collect(Collectors.toList()));
    }
}
