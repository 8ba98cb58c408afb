/*
 * Tests GooglePayV1 against three billing setups offered through Robolectric: no service, the
 * unpaid stub, and PaidBillingService. Purchases, inventory queries and owned-goods checks report
 * to JS through callJS, so each test idles the looper and then reads js(). onActivityResult, the
 * store page and unbinding on destroy are checked directly.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class GooglePayV1Test extends HostTest {

    /** The billing stand-in set to paid: a buy intent, and one owned purchase with a token and one without. */
    static class PaidBillingService extends InAppBillingService {

        /**
         * The RESPONSE_CODE of each buy intent; a test sets it to 7, the billing API's
         * item-already-owned code.
         */
        int buyResponse = 0;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", buyResponse);
            // A real PendingIntent, so the activity can start it as an intent sender.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // The item, data and signature lists line up by index; gem has a purchase token, coin
            // has none.
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList("gem", "coin")));
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(
                    "{\"productId\":\"gem\",\"developerPayload\":\"o1\",\"purchaseToken\":\"t1\"}",
                    "{\"productId\":\"coin\",\"developerPayload\":\"o2\"}")));
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("s1", "s2")));
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Only token t1 consumes, giving 0; anything else, including coin's missing token,
            // gets 8, item not owned.
            return "t1".equals(purchaseToken) ? 0 : 8;
        }
    }

    /** Offers the billing service for the intent that GooglePayV1 binds, as a phone's Play Store does. */
    private static void offerBilling(IInAppBillingService.Stub service) {
        // Must match the action and package of the intent GooglePayV1 binds, or the service is
        // never connected.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), service);
    }

    private GooglePayV1 billing() {
        return (GooglePayV1) activity.mGooglePay;
    }

    @Test
    public void withoutBillingServicePayAndQueryFail() {
        start(null);
        billing().payForProduct("gem", "o1", "cb");
        billing().queryInventoryAsyc("a,b", "q");
        idle();
        // With nothing bound, pay answers -1 and the query answers responseCode 1, Fail's ordinal,
        // written as a literal with a bare key.
        assertEquals(Arrays.asList("cb(-1);", "q({responseCode:1});"), js());
    }

    @Test
    public void unpaidServiceAnswersBillingUnavailableAndProductDetails() throws Exception {
        offerBilling(new InAppBillingService());
        start(null);
        billing().payForProduct("gem", "o1", "cb");
        billing().checkOwnedGoods();
        billing().queryInventoryAsyc("a,b", "q");
        idle();

        // The unpaid stub refuses a buy intent with 3, and checkOwnedGoods sends nothing because
        // no goods are owned.
        assertEquals("cb(3);", js().get(0));
        String script = js().get(1);
        JSONObject reply = new JSONObject(script.substring("q(".length(), script.length() - ");".length()));
        assertEquals(0, reply.getInt("responseCode"));
        // The query splits a,b into two ids, and the stub returns a detail entry for each.
        assertTrue(reply.getString("data"), reply.getString("data").contains("\"a\"") && reply.getString("data").contains("\"b\""));
        // Only the pay and query replies arrive, so the owned-goods check stayed silent.
        assertEquals(2, js().size());
    }

    @Test
    public void paidPurchaseStartsTheBuyIntentAndOwnedGoodsAreConsumed() throws Exception {
        PaidBillingService service = new PaidBillingService();
        offerBilling(service);
        start(null);
        billing().payForProduct("gem", "o1", "cb");
        idle();
        // The buy intent is started with request code 1001, the code that onActivityResult later
        // accepts.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals(Collections.singletonList("cb(0);"), js());

        service.buyResponse = 7;
        billing().payForProduct("gem", "o1", "cb");
        controller.pause();
        idle();
        // Each OnConsumeProductSuccess carries gem's purchase data and its signature s1; coin,
        // which has no token, sends nothing.
        String consumed = "OnConsumeProductSuccess(" + new JSONObject().put("responseCode", 0)
                .put("purchaseData", "{\"productId\":\"gem\",\"developerPayload\":\"o1\",\"purchaseToken\":\"t1\"}")
                .put("purchaseTokenSign", "s1") + ");";
        // The buy response code reaches the callback as given, 7 as well as 0.
        assertEquals(Arrays.asList("cb(0);", consumed, "cb(7);", consumed), js());
    }

    @Test
    public void purchaseResultReachesJsOnlyForItsRequestWithData() {
        start(null);
        // A wrong request code and a missing intent are both ignored; only 1001 with data reaches
        // JS, carrying its RESPONSE_CODE.
        activity.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
        activity.onActivityResult(1001, Activity.RESULT_OK, null);
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
        idle();
        assertEquals(Collections.singletonList("GooglePayonPurchasesUpdated(1);"), js());
    }

    @Test
    public void storeOpensTheWebPageWhenABrowserResolvesItAsServicesAreAbsent() {
        start(null);
        // With no Google services available this only logs, under the tag UnityMainActivity.
        billing().CheckGoogleServices("cb");
        assertEquals(Collections.singletonList("GoogleServices is not available"), logged("UnityMainActivity"));
        // Gives -1 when no activity resolves the store page.
        assertEquals(-1, billing().OpenGooglePayStore("", ""));

        // The store page is built from the package name; once a browser resolves it,
        // OpenGooglePayStore starts it and returns 1.
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        assertEquals(1, billing().OpenGooglePayStore("", ""));
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void destroyUnbindsTheBoundService() {
        offerBilling(new InAppBillingService());
        start(null);
        controller.pause().stop().destroy();
        // The connection unbound on destroy is the same mServiceConn that was bound.
        assertEquals(Collections.singletonList(billing().mServiceConn),
                shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections());
    }
}
