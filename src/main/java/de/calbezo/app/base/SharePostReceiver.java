/*
 * Handles a share broadcast. If the intent names a post id that the content cache holds, that post
 * is shared through LinkRouter; otherwise a generic share dialog is shown for the intent's data
 * URI.
 */
package de.calbezo.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.base.NetworkUtils;

import app.res.StringRes;

public class SharePostReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long postId = intent.getLongExtra("item", 0);
        // A missing id (0) or an uncached post leads to the link dialog, which calls
        // getData().toString() and so needs data on the intent.
        if (postId > 0 && ContentCache.getPost(postId) != null) {
            LinkRouter.sharePost(ContentCache.getPost(postId), context);
        } else {
            NetworkUtils.showShareDialog(context, StringRes.share_title, context.getString(StringRes.share_subject, new Object[]{context.getString(StringRes.app_name)}), null, intent.getData().toString(), StringRes.success_copy_link);
        }
    }
}
