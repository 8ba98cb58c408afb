package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Replacement for Firebase Dynamic Links' ShortDynamicLink (not served): a short link made by
 * FirebaseDynamicLinks.
 */
public class ShortDynamicLink {

    public static class Suffix {
        public static final int SHORT = 2;
    }

    private final Uri mShortLink;

    ShortDynamicLink(Uri shortLink) {
        mShortLink = shortLink;
    }

    public Uri getShortLink() {
        return mShortLink;
    }
}
