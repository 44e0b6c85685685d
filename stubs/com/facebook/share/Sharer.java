// Stand-in for the Facebook SDK (sharing is not rebuilt; no network): the result of a share.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
