/* Stand-in for the Facebook SDK's ShareContent (stubs/): the real SDK is a sharing service that can't be had here. */
package com.facebook.share.model;

import android.net.Uri;

/** Base of shareable content: an optional link and an optional hashtag. */
public abstract class ShareContent {

    private final Uri contentUrl;
    private final ShareHashtag shareHashtag;

    protected ShareContent(Uri contentUrl, ShareHashtag shareHashtag) {
        this.contentUrl = contentUrl;
        this.shareHashtag = shareHashtag;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }
}
