/*
 * Runs in-app purchases for a Cocos JavaScript front end through the bound Play billing AIDL
 * service, at API version 3 with the "inapp" item type, and reports results through
 * AppActivity.callJS. init stores the activity and binds the service, and mService stays null
 * until onServiceConnected fires. Purchase, query and consume calls therefore check mService first
 * and then do their work in runnables posted with runOnUiThread. A purchase starts the buy intent.
 * Its result comes back through onActivityResult to OnGoogleResult, which forwards the response
 * code to JavaScript. Owned but unconsumed items are consumed on resume, on pause, on an
 * item-already-owned reply and through checkOwnedGoods, and each consumption is reported as JSON.
 */
package org.cocos2dx.javascript;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayV1 extends BaseGooglePay {
    private final static String TAG = "GooglePayHelper";

    /**
     * Static, so every instance shares the activity passed to the latest init call.
     */
    private static AppActivity m_activity;

    private final static String USERDEFAULT_GOOGLE_PAY_ORDER_INFO = "USERDEFAULT_GOOGLE_PAY_ORDER_INFO";

    public IInAppBillingService mService;
    private static GooglePayV1 instance = null;

    private final static int _requestCode = 1001;

    @Override
    public void init(AppActivity activity) {
        m_activity = activity;
        bindGoogleService();
    }


    /**
     * mService is set and cleared only here, and its null state is the readiness check used by the
     * purchase, query and consume methods.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            Log.e(TAG, "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            Log.d(TAG, "onServiceConnected success");
        }
    };

    public void bindGoogleService() {
        try {
            // Binds by the billing action name and pins the intent to the Play Store package.
            Intent _intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            _intent.setPackage("com.android.vending");
            m_activity.bindService(_intent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds only once a connection has been made, because mService stays null before
     * onServiceConnected.
     */
    public void unBindGoogleService() {
        try {
            if (mService != null) {
                m_activity.unbindService(mServiceConn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty or null URLs default to this app's market and web store pages. Returns 0 when Play
     * services are available and the market intent is started, and 1 when it falls back to the web
     * URL and some activity can open it. Returns -1 when nothing can open the web URL or any step
     * throws, for example when no activity handles the market URI.
     */
    public int OpenGooglePayStore(String url, String webUrl) {
        try {
            if (url == null || url.isEmpty()) {
                url = "market://details?id=" + m_activity.getPackageName();
            }
            if (webUrl == null || webUrl.isEmpty()) {
                webUrl = "https://play.google.com/store/apps/details?id=" + m_activity.getPackageName();
            }
            Intent _intent = new Intent(Intent.ACTION_VIEW);
            _intent.setData(Uri.parse(url));
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_activity.getApplicationContext());
            Log.d("appActivity", " " + result);
            if (result == ConnectionResult.SUCCESS) {
                m_activity.startActivity(_intent);
                return 0;
            } else {
                _intent.setData(Uri.parse(webUrl));
                if (_intent.resolveActivity(m_activity.getPackageManager()) != null) {
                    m_activity.startActivity(_intent);
                    return 1;
                }
            }
            return -1;
        } catch (Exception exc) {
            Log.e("OpenGooglePlay", " Exception : " + exc.toString());
            return -1;
        }
    }

    /**
     * Only logs whether Play services are available; the callback name is not used.
     */
    public void CheckGoogleServices(String callback) {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_activity) == ConnectionResult.SUCCESS) {
                Log.d(TAG, "GoogleServices is available");
            } else {
                Log.d("UnityMainActivity", "GoogleServices is not available");
            }
        } catch (Exception exc) {
            Log.e("CheckGoogleServices", " Exception : " + exc.toString());
        }
    }

    /**
     * If the service is not bound, the callback gets "-1" at once. Otherwise it gets the numeric
     * response code once the buy intent is handled, and gets nothing if a RemoteException or
     * SendIntentException is thrown.
     */
    public void StartGooglePay(String productSku, String orderId, String callback) {
        if (mService == null) {
            m_activity.callJS(callback, "-1");
            return;
        }
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, m_activity.getPackageName() + "||" + productSku + "||" + orderId);
                    // The orderId is passed in the developer-payload position of getBuyIntent.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, m_activity.getPackageName(), productSku,
                            "inapp", orderId);
                    int responseCode = getResponseCodeFromBundle(buyIntentBundle);
                    if (responseCode == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        if (pendingIntent != null) {
                            // The purchase result returns to the activity under _requestCode,
                            // which OnGoogleResult checks before handling it.
                            m_activity.startIntentSenderForResult(pendingIntent.getIntentSender(), _requestCode,
                                    new Intent(), 0, 0, 0);
                        } else {
                            Log.e(TAG, "pendingIntent == null");
                        }
                    } else if (responseCode == 7) {
                        // Item already owned: consume pending purchases
                        Log.e(TAG, "User Has this Goods:" + productSku);
                        GooglePayV1.this.getPurchasesAndConsume();
                    } else {
                        Log.e(TAG, "RESPONSE_CODE !!!!!= 0 Code=" + responseCode);
                    }
                    m_activity.callJS(callback, responseCode + "");
                } catch (RemoteException | IntentSender.SendIntentException e) {
                    Log.e(TAG, "startGooglePay try RemoteException");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A missing RESPONSE_CODE counts as 0. A Long is narrowed to int. Any other type throws a
     * RuntimeException, which the catch in StartGooglePay does not cover.
     */
    private int getResponseCodeFromBundle(Bundle bundle) {
        Object responseCode = bundle.get("RESPONSE_CODE");
        if (responseCode == null) {
            Log.e(TAG, "Bundle with null response code, assuming OK (known issue)");
            return 0;
        }
        if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            Log.d(TAG, responseCode.getClass().getName());
            throw new RuntimeException("Unexpected type for bundle response code: " + responseCode.getClass().getName());
        }
    }

    private String getResponseDesc(int code) {
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/"
                + "-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/"
                + "-1008:Unknown error/-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");

        if (code <= -1000) {
            int index = -1000 - code;
            if (index >= 0 && index < iabhelper_msgs.length)
                return iabhelper_msgs[index];
            else
                return String.valueOf(code) + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iab_msgs.length)
            return String.valueOf(code) + ":Unknown";
        else
            return iab_msgs[code];
    }

    /**
     * The comma-separated list is split without trimming, so "a,b" queries ["a","b"] and "a, b"
     * queries ["a"," b"]. If getSkuDetails throws a RemoteException, the callback is never
     * invoked.
     */
    public void getGoogleGoodsDetail(String goodsList, OnQuerySkuDetailCallBack cb) {
        if (mService == null) {
            Log.d(TAG, "m_activity.mService == null");
            cb.OnFinished(ResponseCode.Fail, null);
            return;
        }
        final ArrayList<String> goodsQueryList = new ArrayList<String>();
        String[] goodsArr = goodsList.split(",");
        for (String good : goodsArr) {
            goodsQueryList.add(good);
        }
        final Bundle querySku = new Bundle();
        querySku.putStringArrayList("ITEM_ID_LIST", goodsQueryList);
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                Bundle skuDetails;
                try {
                    skuDetails = mService.getSkuDetails(3, m_activity.getPackageName(), "inapp", querySku);
                    Log.d(TAG, "inapp");

                } catch (RemoteException e) {
                    Log.d(TAG, "inapp fail");
                    return;
                }
                m_activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // getInt returns 0 when RESPONSE_CODE is absent, so a bundle without it is
                        // treated as success.
                        Log.d(TAG, "RESPONSE_CODE=" + Integer.toString(skuDetails.getInt("RESPONSE_CODE")));
                        if (skuDetails.getInt("RESPONSE_CODE") == 0) {
                            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                            Log.e(TAG, "getGoogleGoodsDetail: " + responseList);
                            cb.OnFinished(ResponseCode.Success, responseList);
                        } else {
                            Log.d("UnityMainActivity", "RESPONSE_CODE != 0");
                            cb.OnFinished(ResponseCode.Fail, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Ignores results for other request codes and results with no data. resultCode is not
     * consulted, and a missing RESPONSE_CODE extra defaults to 0. The code is always sent to
     * "GooglePayonPurchasesUpdated" before anything else happens.
     */
    public void OnGoogleResult(int requestCode, int resultCode, Intent data) {
        if (_requestCode != requestCode)
            return;
        if (data == null)
            return;
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        Log.d(TAG, "OnGoogleResult: responseCode=" + responseCode);
        m_activity.callJS("GooglePayonPurchasesUpdated", responseCode + "");
        if (responseCode == 0) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            Log.d(TAG, "purchaseData= " + purchaseData);
            Log.d(TAG, "dataSignature= " + dataSignature);
        }
    }

    /**
     * mService is checked again inside the runnable because a disconnect can clear it between
     * posting and running.
     */
    public void getPurchasesAndConsume() {
        Log.d(TAG, "getPurchasesAndConsume Start");
        if (mService == null) {
            return;
        }
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (mService == null) {
                        return;
                    }
                    Bundle ownedItems = mService.getPurchases(3, m_activity.getPackageName(), "inapp", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The three lists are read by the same index, so entry i of the SKU, data
                        // and signature lists must describe the same purchase.
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            String purchaseData = purchaseDataList.get(i);
                            String dataSignature = signatureList.get(i);
                            String sku = ownedSkus.get(i);
                            Log.e(TAG, "Found UnConsume Product" + sku + ",purchaseData=" + purchaseData);
                            String purchaseToken = GetDecodePurchaseDataToken(purchaseData);
                            // An empty token, which GetDecodePurchaseDataToken returns for
                            // unparsable data, skips consumption and sends no JSON message.
                            if (purchaseToken.equals("") == false) {
                                int consumeResCode = mService.consumePurchase(3, m_activity.getPackageName(),
                                        purchaseToken);
                                if (consumeResCode == 0) {
                                    Log.d(TAG, "consumePurchase Successs sku=" + sku);
                                } else {
                                    Log.d(TAG, "consumePurchase Error");
                                }
                                // Sent to "OnConsumeProductSuccess" whether or not consumption
                                // succeeded. The responseCode field carries the consume result,
                                // with 0 meaning success.
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("responseCode", consumeResCode);
                                    obj.put("purchaseData", purchaseData);
                                    obj.put("purchaseTokenSign", dataSignature);
                                    m_activity.callJS("OnConsumeProductSuccess", obj.toString());
                                } catch (JSONException e) {
                                    Log.e(TAG, "run: " + e.toString());
                                }
                            } else
                                Log.d(TAG, "purchaseToken = ''");
                        }
                    }
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * getString throws when developerPayload, productId or purchaseToken is absent, so a missing
     * field in any of them gives "" as well.
     */
    private String GetDecodePurchaseDataToken(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            String developerPayload = obj.getString("developerPayload");
            String productSku = obj.getString("productId");
            return obj.getString("purchaseToken");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void googleBuySuccess(final String purchaseData, final String dataSignature) {
        Log.d(TAG, "googleBuySuccess:purchaseData=" + purchaseData + ",dataSignature=" + dataSignature);
        try {
            JSONArray param = new JSONArray();
            param.put(purchaseData);
            param.put(dataSignature);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Resume and pause both consume pending purchases, so any purchase left unconsumed is retried
     * whenever the activity changes state.
     */
    @Override
    public void onResume() {
        getPurchasesAndConsume();
    }

    @Override
    public void onPause() {
        getPurchasesAndConsume();
    }

    @Override
    public void onDestroy() {
        unBindGoogleService();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        OnGoogleResult(requestCode, resultCode, data);
    }

    @Override
    public void payForProduct(String sku, String orderId, String callback) {
        Log.d(TAG, "showPayment: sku=" + sku + ",orderId=" + orderId);
        StartGooglePay(sku, orderId, callback);
    }

    @Override
    public void queryInventoryAsyc(String skuIds, final String callbackname) {
        getGoogleGoodsDetail(skuIds, new OnQuerySkuDetailCallBack() {
            @Override
            void OnFinished(ResponseCode errCode, ArrayList<String> skuList) {
                Log.d(TAG, "querySkuDetail OnFinished: " + skuList);
                JSONObject responseJson = new JSONObject();
                if (errCode == ResponseCode.Success) {
                    try {
                        responseJson.put("responseCode", errCode.ordinal());
                        responseJson.put("data", skuList);
                        m_activity.callJS(callbackname, responseJson.toString());
                    } catch (JSONException e) {
                        m_activity.callJS(callbackname, "{responseCode:" + ResponseCode.Fail.ordinal() + "}");

                    }
                } else {
                    Log.e(TAG, "querySkuDetail-fail");
                    m_activity.callJS(callbackname, "{responseCode:" + ResponseCode.Fail.ordinal() + "}");

                }

            }
        });
    }

    @Override
    public void checkOwnedGoods() {
        getPurchasesAndConsume();
    }

    @Override
    public void destory() {
        unBindGoogleService();
    }
}
