/*
 * Assembles links through nested builders: a long link is composed locally, and short links are
 * delegated to FirebaseDynamicLinks.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * Replacement for Firebase Dynamic Links' DynamicLink (not served, and its link service can't be
 * reached). A long link is the domain prefix with the query parameters link (the deep link),
 * amv (the minimum version), and st, sd and si (the social tags) when they are set.
 */
public class DynamicLink {

    private final Uri mUri;

    DynamicLink(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public static class SocialMetaTagParameters {

        String mTitle = null;

        String mDescription = null;

        Uri mImageUrl = null;

        public static class Builder {

            private final SocialMetaTagParameters mParameters = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                mParameters.mTitle = title;
                return this;
            }

            public Builder setDescription(String description) {
                mParameters.mDescription = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                mParameters.mImageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return mParameters;
            }
        }
    }

    public static class AndroidParameters {

        int mMinimumVersion = 0;

        public static class Builder {

            private final AndroidParameters mParameters = new AndroidParameters();

            public Builder setMinimumVersion(int minimumVersion) {
                mParameters.mMinimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return mParameters;
            }
        }
    }

    public static class Builder {

        private final FirebaseDynamicLinks mLinks;

        private String mDomainUriPrefix = null;

        private Uri mLink = null;

        private Uri mLongLink = null;

        private SocialMetaTagParameters mSocialMetaTagParameters = null;

        private AndroidParameters mAndroidParameters = null;

        Builder(FirebaseDynamicLinks links) {
            mLinks = links;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            mDomainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setLink(Uri link) {
            mLink = link;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            mLongLink = longLink;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            mSocialMetaTagParameters = parameters;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            mAndroidParameters = parameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder uri = Uri.parse(mDomainUriPrefix).buildUpon();
            appendIfSet(uri, "link", mLink);
            if (mAndroidParameters != null) {
                appendIfSet(uri, "amv", mAndroidParameters.mMinimumVersion);
            }
            if (mSocialMetaTagParameters != null) {
                appendIfSet(uri, "st", mSocialMetaTagParameters.mTitle);
                appendIfSet(uri, "sd", mSocialMetaTagParameters.mDescription);
                appendIfSet(uri, "si", mSocialMetaTagParameters.mImageUrl);
            }
            return new DynamicLink(uri.build());
        }

        /**
         * The suffix is ignored, and only the link given to setLongLink is shortened, so setLink
         * and the parameter objects have no effect here; the real SDK honors the suffix option and
         * can shorten a link built from those components.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            return mLinks.shorten(mDomainUriPrefix, mLongLink);
        }

        private static void appendIfSet(Uri.Builder uri, String name, Object value) {
            if (value != null) {
                uri.appendQueryParameter(name, value.toString());
            }
        }
    }
}
