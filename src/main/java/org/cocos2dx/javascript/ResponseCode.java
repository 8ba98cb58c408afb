package org.cocos2dx.javascript;

/**
 * The result of a billing query. Its ordinal is sent to JS: Success is 0, like the billing
 * service's own OK.
 */
public enum ResponseCode {
    Success,
    Fail
}
