// Stand-in for the Facebook SDK (sharing is not rebuilt; no network): what a share dialog shares.
package com.facebook.share.model;

public abstract class ShareContent {
}
