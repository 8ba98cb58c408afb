/*
 * Declares what AppActivity needs from a billing backend: init once from onCreate, then the
 * lifecycle and activity-result forwards, plus the purchase, product-query and owned-goods calls.
 */
package org.cocos2dx.javascript;

import android.content.Intent;

/**
 * The billing object that AppActivity holds and forwards its lifecycle to.
 */
public abstract class BaseGooglePay {

    public abstract void init(AppActivity activity);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void payForProduct(String sku, String orderId, String callback);

    public abstract void queryInventoryAsyc(String skuIds, String callbackname);

    public abstract void checkOwnedGoods();

    public abstract void destory();
}
