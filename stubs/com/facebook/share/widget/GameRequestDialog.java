// Stand-in for the Facebook SDK (sharing is not rebuilt; no network): the game request dialog sends the request to all the stand-in Graph's friends.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.Graph;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public GameRequestDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected Result post(GameRequestContent content) {
        return new Result(Graph.newId(), Graph.friendIds());
    }

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
