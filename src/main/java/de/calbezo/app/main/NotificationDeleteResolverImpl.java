/*
 * Builds explicit intents for NotificationDismissedReceiver when a notification is dismissed, with
 * the post id under "item" for a single post and no extras otherwise.
 */
package de.calbezo.app.main;

import android.content.Context;
import android.content.Intent;

import de.calbezo.core.api.push.NotificationDismissedReceiver;
import de.calbezo.core.api.push.PushManager;

public class NotificationDeleteResolverImpl implements PushManager.NotificationDeleteResolver {

    @Override
    public Intent getDeleteIntent(Context context, long itemId) {
        return new Intent(context, NotificationDismissedReceiver.class)
                .putExtra("item", itemId);
    }

    @Override
    public Intent getDeleteIntent(Context context) {
        return new Intent(context, NotificationDismissedReceiver.class);
    }
}
