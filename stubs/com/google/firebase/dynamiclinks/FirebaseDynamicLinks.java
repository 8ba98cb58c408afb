package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for Firebase Dynamic Links (not served, and its link service can't be reached). It
 * shortens links itself: each long link gets a short code of its own under the domain prefix, the
 * same long link keeps the same short link, and each short link is kept so that getDynamicLink
 * resolves it to its long link later.
 */
public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks sInstance = null;

    /** The short link of each domain prefix and long link. */
    private final Map<String, Uri> mShortLinks = new HashMap<String, Uri>();

    /** The long link of each short link. */
    private final Map<Uri, Uri> mLongLinks = new HashMap<Uri, Uri>();

    public static FirebaseDynamicLinks getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDynamicLinks();
        }
        return sInstance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    Task<ShortDynamicLink> shorten(String domainUriPrefix, Uri longLink) {
        Uri prefix = domainUriPrefix == null ? null : Uri.parse(domainUriPrefix);
        if (prefix == null || !("http".equals(prefix.getScheme()) || "https".equals(prefix.getScheme()))) {
            return Tasks.forException(new IllegalArgumentException("Invalid domain uri prefix: " + domainUriPrefix));
        }
        if (longLink == null) {
            return Tasks.forException(new IllegalArgumentException("No long link given"));
        }
        String key = domainUriPrefix + " " + longLink;
        Uri shortLink = mShortLinks.get(key);
        if (shortLink == null) {
            String code = Integer.toString(mLongLinks.size() + 1, 36);
            shortLink = prefix.buildUpon().appendPath(code).build();
            mShortLinks.put(key, shortLink);
            mLongLinks.put(shortLink, longLink);
        }
        return Tasks.forResult(new ShortDynamicLink(shortLink));
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data != null && mLongLinks.containsKey(data)) {
            data = mLongLinks.get(data);
        }
        String link = data == null || data.isOpaque() ? null : data.getQueryParameter("link");
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
