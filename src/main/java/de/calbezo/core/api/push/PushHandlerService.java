package de.calbezo.core.api.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import app.res.R;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.TextSanitizer;

import java.util.List;
import app.res.values.DrawableRes;

/**
 * An {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler threads.
 */
public class PushHandlerService extends JobIntentService {
    /**
     * enqueueWork expects the same job ID for every enqueue of this class, so this value stays
     * fixed.
     */
    static final int JOB_ID = 10000;

    /**
     * These keys must match the extra keys PushReceiverService writes, or the values arrive as
     * null.
     */
    private static final String EXTRA_POST_ID = "post_id";
    private static final String EXTRA_IMAGE = "image";
    private static final String EXTRA_LARGE_IMAGE = "large_image";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_SUBTITLE = "subtitle";
    private static final String EXTRA_POST_TYPE = "post_type";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_SILENT = "silent";

    /**
     * The work runs later on a background thread through onHandleWork.
     */
    static void enqueue(Context context, Intent work) {
        enqueueWork(context, PushHandlerService.class, JOB_ID, work);
    }

    /**
     * Handle post-related and plain push notifications.
     */
    private void handleIntent(@NonNull Intent intent) {
        final String postIdString = intent.getStringExtra(EXTRA_POST_ID);
        final String type = intent.getStringExtra(EXTRA_POST_TYPE);

        // An empty or "0" post id means a plain push without a post. A non-numeric id throws here
        // and onHandleWork logs it, so nothing is shown.
        Long postId;
        if (TextUtils.isEmpty(postIdString) || "0".equals(postIdString))
            postId = null;
        else
            postId = Long.parseLong(postIdString);

        final String message = intent.getStringExtra(EXTRA_MESSAGE);
        // A push without a message is neither tracked nor shown.
        if (message == null)
            return;
        // Nor is a silent push ("silent": "true").
        if (Boolean.parseBoolean(intent.getStringExtra(EXTRA_SILENT)))
            return;

        String sanitizedMessage = TextSanitizer.sanitize(message);

        String trackingMessage = postId != null ? Post.trackingLabel(type, postId, sanitizedMessage) :
                type + " - " + sanitizedMessage;

        Action.PUSH_RECEIVED.track(trackingMessage);
        String subtitle = intent.getStringExtra(EXTRA_SUBTITLE);

        if (subtitle != null)
            subtitle = TextSanitizer.sanitize(subtitle);

        List<String> allMessages = null;
        if (postId != null) {
            // The cache returns every stored message for this post group. An empty list means the
            // post was rejected, so it is tracked as filtered and not shown.
            allMessages = ContentCache.addPushNewPost(postId, sanitizedMessage);
            if (allMessages.isEmpty()) {
                Action.PUSH_FILTERED.track(trackingMessage);
                return;
            }
        }

        // allMessages stays null for plain pushes.
        postNotification(type, allMessages, postId,
                intent.getStringExtra(EXTRA_ID),
                sanitizedMessage,
                subtitle,
                intent.getStringExtra(EXTRA_IMAGE),
                intent.getStringExtra(EXTRA_LARGE_IMAGE));
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        // Preferences must be initialised before handleIntent, because the notification code below
        // reads preferences.
        Preferences.init(this);

        if (intent != null && intent.getExtras() != null) {
            // Any exception only drops this one push after it is logged.
            try {
                handleIntent(intent);
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    }

    /**
     * Posts the push, uses group key to combine two pushes
     *
     * @param type        push type
     * @param allMessages list of all previous messages
     * @param postId      post id
     * @param id          unique id to identify a push
     * @param message     push message
     * @param image       image url
     * @param largeImage  larger image url
     */
    private synchronized void postNotification(String type, List<String> allMessages, Long postId, String id,
                                               String message, String subText, String image, String largeImage) {
        // Resolvers must be set through PushManager.setResolvers first. Otherwise a null resolver
        // throws here and the push is dropped.
        Intent intent;
        Intent deleteIntent;
        if (postId != null) {
            intent = PushManager.getClickResolver().getPostIntent(this, postId, message, id);
            deleteIntent = PushManager.getDeleteResolver().getDeleteIntent(this, postId);
        } else {
            intent = PushManager.getClickResolver().getGroupIntent(this, message);
            deleteIntent = PushManager.getDeleteResolver().getDeleteIntent(this);
        }

        // pushes without a post have no stored message list and count as a single message
        boolean shown = PushManager.showNotification(this, intent, deleteIntent,
                message, subText,
                image, largeImage, DrawableRes.notification_icon,
                allMessages != null ? allMessages.size() : 1);
        // PUSH_SHOWN is tracked only when showNotification reports success.
        if (shown)
            Action.PUSH_SHOWN.track(postId != null ? Post.trackingLabel(type, postId, message) :
                    type + " - " + message);
    }
}
