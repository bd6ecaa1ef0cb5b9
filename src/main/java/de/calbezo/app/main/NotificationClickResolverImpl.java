/*
 * Builds the intents that open MainActivity when a notification is tapped. A single post carries
 * its id, title and push id, while a group carries only its text.
 */
package de.calbezo.app.main;

import android.content.Context;
import android.content.Intent;

import de.calbezo.core.api.push.PushManager;

public class NotificationClickResolverImpl implements PushManager.NotificationClickResolver {

    @Override
    public Intent getPostIntent(Context context, long id, String title, String pushId) {
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top is reused and receives this
        // intent through onNewIntent. setFlags here and addFlags below give the same flags on a
        // fresh intent.
        return new Intent(context, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("item", id)
                .putExtra("text", title)
                .putExtra("push_id", pushId);
    }

    @Override
    public Intent getGroupIntent(Context context, String text) {
        return new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("text", text);
    }
}
