// Stand-in for the Facebook SDK (sign-in is not rebuilt; no network): an authorization error.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
