package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's Ad (the SDK is not served and the ad service is not
 * rebuilt): an ad that a listener is told about.
 */
public interface Ad {
}
