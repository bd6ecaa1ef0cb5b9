package de.calbezo.core.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Preferences;

/**
 * Receives the delete intents of push notifications (see NotificationDeleteResolver): a dismissed
 * post notification (extra "item" = post id) drops that post from the pushed posts, a dismissed
 * group notification (no extras) drops them all, so the next grouped notification starts afresh.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver may run in a fresh process, before the app set up its preferences.
        Preferences.init(context.getApplicationContext());

        long postId = intent.getLongExtra("item", 0);
        AppLog.debug("Notification dismissed" + (postId > 0 ? " for post " + postId : ""));
        if (postId > 0) {
            ContentCache.removePushNewPost(postId);
        } else {
            ContentCache.clearPushNotifications();
        }
    }
}
