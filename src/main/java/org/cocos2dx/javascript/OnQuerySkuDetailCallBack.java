package org.cocos2dx.javascript;

import java.util.ArrayList;

/**
 * Receives the product details that a billing query found, or Fail with null.
 */
public abstract class OnQuerySkuDetailCallBack {

    abstract void OnFinished(ResponseCode errCode, ArrayList<String> skuList);
}
