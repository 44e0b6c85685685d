// Stand-in for the Facebook SDK (sharing is not rebuilt; no network): a dialog shows its content at once and reports the result to the callback
// registered with it.
package com.facebook.internal;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public void show(CONTENT content) {
        RESULT result;
        try {
            result = post(content);
        } catch (FacebookException e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /** Does what the dialog's user would do; a FacebookException is reported as the error. */
    protected abstract RESULT post(CONTENT content);
}
