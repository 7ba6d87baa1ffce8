/* Stand-in for the Facebook SDK's Sharer (stubs/): the real SDK is a sharing service that can't be had here. */
package com.facebook.share;

/** Something that shares content; holds the result type of a share. */
public interface Sharer {

    /** A completed share: the id of the new post (null when the share screen gave none). */
    final class Result {

        /**
         * No getPostId() here, unlike the SDK.
         */
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
