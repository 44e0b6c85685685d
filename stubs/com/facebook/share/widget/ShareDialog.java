// Stand-in for the Facebook SDK (sharing is not rebuilt; no network): the share dialog posts the content as the stand-in Graph's user. A link share
// without a title is refused.
package com.facebook.share.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Graph;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    public ShareDialog(Activity activity) {
        super(activity);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    @Override
    protected Sharer.Result post(ShareContent content) {
        if (content instanceof ShareLinkContent && TextUtils.isEmpty(((ShareLinkContent) content).getContentTitle())) {
            throw new FacebookException("a link share needs a title");
        }
        String postId = Graph.newId();
        Log.i("ShareDialog", "posted " + postId + ": " + content);
        return new Sharer.Result(postId);
    }
}
