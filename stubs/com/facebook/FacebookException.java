// Stand-in for the Facebook SDK (sign-in is not rebuilt; no network): an error of the SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
