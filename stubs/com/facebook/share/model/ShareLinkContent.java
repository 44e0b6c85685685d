// Stand-in for the Facebook SDK (sharing is not rebuilt; no network): a link share with a title and a description.
package com.facebook.share.model;

public class ShareLinkContent extends ShareContent {
    private final String contentTitle;
    private final String contentDescription;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    @Override
    public String toString() {
        return contentTitle + ": " + contentDescription;
    }

    /**
     * Unlike the Facebook SDK's builder, this one has no setContentUrl; it keeps only a title and
     * a description.
     */
    public static class Builder {
        private String contentTitle;
        private String contentDescription;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
