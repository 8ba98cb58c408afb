package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Replacement for Firebase Dynamic Links' PendingDynamicLinkData (not served): the deep link that
 * the app was opened with.
 */
public class PendingDynamicLinkData {

    private final Uri mLink;

    PendingDynamicLinkData(Uri link) {
        mLink = link;
    }

    public Uri getLink() {
        return mLink;
    }
}
