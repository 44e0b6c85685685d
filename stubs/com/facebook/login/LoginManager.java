// Stand-in for the Facebook SDK (sign-in is not rebuilt; no login screen): a login signs the
// stand-in Graph's user in at once and reports to the callback registered last.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Graph;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    /**
     * Signs in at once and ignores the activity; the Facebook SDK opens a login screen and reports
     * through the callback manager's activity result.
     */
    private void logIn(Collection<String> permissions) {
        AccessToken token;
        try {
            token = Graph.signIn(permissions);
        } catch (FacebookException e) {
            callback.onError(e);
            return;
        }
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(Graph.userId(), Graph.userName()));
        callback.onSuccess(new LoginResult(token));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
