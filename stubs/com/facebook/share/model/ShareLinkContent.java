/* Stand-in for the Facebook SDK's ShareLinkContent (stubs/): the real SDK is a sharing service that can't be had here. */
package com.facebook.share.model;

import android.net.Uri;

/** A link to share, with an optional quote and hashtag. */
public final class ShareLinkContent extends ShareContent {

    private final String quote;

    private ShareLinkContent(Builder builder) {
        super(builder.contentUrl, builder.shareHashtag);
        this.quote = builder.quote;
    }

    public String getQuote() {
        return quote;
    }

    public static class Builder {

        private Uri contentUrl;
        private String quote;
        private ShareHashtag shareHashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
