// Stand-in for the Facebook SDK (sharing is not rebuilt; no network): the app invite dialog invites all the stand-in Graph's friends; its result's
// data holds the request id ("request") and the recipients ("to").
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Graph;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    public AppInviteDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected Result post(AppInviteContent content) {
        Bundle data = new Bundle();
        data.putString("request", Graph.newId());
        data.putStringArrayList("to", new ArrayList<>(Graph.friendIds()));
        return new Result(data);
    }

    public static class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
