package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's AdError (not served): says why a load or a show failed.
 */
public class AdError {

    private final String mErrorMessage;

    public AdError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
