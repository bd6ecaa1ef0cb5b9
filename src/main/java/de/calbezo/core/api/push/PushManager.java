package de.calbezo.core.api.push;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.calbezo.core.api.App;
import de.calbezo.core.api.ColorRes;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.PluralRes;
import app.res.StringRes;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.base.Preferences;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class PushManager {
    /**
     * After a channel or group is created with these IDs, user settings stay attached to it. A new
     * ID creates a separate channel.
     */
    private static final String DEFAULT_GROUP_ID = "default";
    private static final String OTHER_GROUP_ID = "other";
    public static final String SOUND_FILE_NAME = "push_sound";
    public static final String DEFAULT_CHANNEL_ID = "TMX_default";
    public static final String OTHER_CHANNEL_ID = "other";
    private static final String GROUP_KEY = "de.calbezo.core.api.push.default";

    @Nullable
    private static RegistrationListener registrationListener;
    @Nullable
    private static NotificationClickResolver clickResolver;
    @Nullable
    private static NotificationDeleteResolver deleteResolver;

    /**
     * Pattern values are milliseconds, alternating wait and vibrate. The default waits 0, vibrates
     * 300, pauses 500, then vibrates 300.
     */
    private static final long[] DEAL_DOCTOR_VIBRATION_PATTERN = new long[]{0, 100, 150, 100, 500, 100, 150, 100};
    private static final long[] DEFAULT_VIBRATION_PATTERN = new long[]{0, 300, 500, 300};

    /**
     * Sets resolvers required for push notifications
     * @param registrationListener for FCM
     * @param clickResolver to handle notification click
     * @param deleteResolver to handle notification deletion
     */
    public static void setResolvers(@NonNull RegistrationListener registrationListener, @NonNull NotificationClickResolver clickResolver, @NonNull NotificationDeleteResolver deleteResolver) {
        // Static state, so the last call wins for every later push.
        PushManager.registrationListener = registrationListener;
        PushManager.clickResolver = clickResolver;
        PushManager.deleteResolver = deleteResolver;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static boolean createDefaultChannel(Context context) {
        return createChannel(context, DEFAULT_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Push is treated as enabled until the preference is set.
     */
    static boolean isPushEnabled(Context context) {
        return Preferences.getBoolean(context, StringRes.key_push, true);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static boolean createOtherChannel(Context context) {
        // Channels exist only from API 26, so older devices count as success.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return true;

        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // An existing channel is left as it is, so the settings below apply only on first
            // creation.
            NotificationChannel existingChannel = notificationManager.getNotificationChannel(OTHER_CHANNEL_ID);
            if (existingChannel != null)
                return true;

            // create group
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(OTHER_GROUP_ID,
                    context.getString(StringRes.notification_group_other)));


            // Low importance shows without sound; vibration and lights are also off.
            NotificationChannel channel = new NotificationChannel(OTHER_CHANNEL_ID,
                    context.getString(StringRes.notification_channel_system),
                    NotificationManager.IMPORTANCE_LOW);

            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setGroup(OTHER_GROUP_ID);

            notificationManager.createNotificationChannel(channel);
            return true;
        } catch (Exception e) {
            AppLog.errorWithMessage("Failed to create 'other' notification channel", e);
            return false;
        }
    }

    public static File getSoundFile() {
        return new File(AppStorage.getDirectory(), SOUND_FILE_NAME);
    }

    private static long[] getVibrationPattern() {
        if (App.is(App.DEAL_DOCTOR)) {
            return DEAL_DOCTOR_VIBRATION_PATTERN;
        } else {
            return DEFAULT_VIBRATION_PATTERN;
        }
    }

    public static boolean isPushEnabledStored() {
        return Preferences.getBoolean(StringRes.key_push, true);
    }

    public static NotificationClickResolver getClickResolver() {
        return clickResolver;
    }

    public static NotificationDeleteResolver getDeleteResolver() {
        return deleteResolver;
    }
    /**
     * Gets the notification bitmap from the given url
     *
     * @param largeImageUrl large image to display on the push
     * @param notification  the instance to show the notification on
     */
    private static void loadLargeIcon(String largeImageUrl, NotificationCompat.Builder notification,
                                      boolean isBigPicture, CharSequence title, CharSequence subText) {
        // This network load blocks the calling thread. Any failure, such as a bad URL or an I/O
        // error, is logged and the notification still shows without the image.
        try {
            URL url = new URL(largeImageUrl);
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap icon = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            notification.setLargeIcon(icon);
            // Only the large image gets a BigPictureStyle; a plain image stays just the large
            // icon.
            if (isBigPicture) {

                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(icon);
                style.bigLargeIcon((Bitmap) null);
                style.setBigContentTitle(title);
                style.setSummaryText(subText);
                notification.setStyle(style);
            }

        } catch (Exception e) {
            AppLog.errorWithMessage("Could not load large icon", e);
        }
    }

    public static RegistrationListener getRegistrationListener() {
        return registrationListener;
    }

    /**
     * Builds a notification that the sys can display to the user.
     *
     * @param context       the current context
     * @param requestCode   the notification's own request code for its click and delete intents
     * @param title         the title or summery
     * @param subText       the description or sub text
     * @param icon          the small icon
     * @param intent        the intent for post notification click
     * @param deleteIntent  the Intent for notification delete
     */
    private static NotificationCompat.Builder buildNotification(Context context,
                                             int requestCode,
                                             CharSequence title,
                                             CharSequence subText,
                                             int icon,
                                             Intent intent,
                                             Intent deleteIntent) {

        // On API 26+ the channel must already exist; showNotification creates it before this is
        // called.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, PushManager.DEFAULT_CHANNEL_ID);

        // Each notification has its own request code, so its click and delete intents keep its
        // own extras; FLAG_UPDATE_CURRENT gives a replacing push's extras to the same code.
        b.setSmallIcon(icon)
                .setColor(AppContext.getColor(ColorRes.accent))
                .setContentTitle(title)
                .setContentText(subText)
                .setContentIntent(PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        b.setAutoCancel(true);
        b.setDeleteIntent(PendingIntent.getBroadcast(context, requestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        b.setGroup(PushManager.GROUP_KEY);
        b.setPriority(NotificationCompat.PRIORITY_LOW);

        // LED defaults to on and vibration to off. On API 26+ the channel settings decide instead.
        if (Preferences.getBoolean(StringRes.key_push_led, true)) {
            // 500 ms on, 2000 ms off.
            b.setLights(getLedColor(), 500, 2000);
        }
        if (Preferences.getBoolean(StringRes.key_push_vibration, false)) {
            b.setVibrate(getVibrationPattern());
        }

        return b;
    }

    /**
     * Builds a grouped notification.
     */
    private static NotificationCompat.InboxStyle buildGroupedNotification(Context context, List<String> messages,
                                                    CharSequence title, int icon, CharSequence subText) {
        // Like buildNotification, this needs the click and delete resolvers to be set.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, PushManager.DEFAULT_CHANNEL_ID);

        b.setSmallIcon(icon)
                .setColor(AppContext.getColor(ColorRes.accent))
                .setContentTitle(subText)
                .setContentText(title)
                .setSubText(subText)
                .setContentIntent(PendingIntent.getActivity(context, title.hashCode() + messages.hashCode(),
                        getClickResolver().getGroupIntent(context, String.valueOf(subText)),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        b.setGroup(GROUP_KEY);

        b.setGroupSummary(true);
        b.setAutoCancel(true);

        // delete intent for group notification
        b.setDeleteIntent(PendingIntent.getBroadcast(context, title.hashCode() + 42 + messages.hashCode(),
                getDeleteResolver().getDeleteIntent(context), 0));

        return addInboxLines(b, messages);
    }

    /**
     * Builds inbox style grouped notification.
     */
    private static NotificationCompat.InboxStyle addInboxLines(NotificationCompat.Builder b,
                                         List<String> messages) {
        // A null or empty list leaves the inbox without lines.
        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle(b);
        if (messages != null && !messages.isEmpty()) {
            // the first message is also the text of the builder
            if (!TextUtils.equals(Post.formatTitle(messages.get(0)), messages.get(0)))
                b.setContentText(new SpannableString(NetworkUtils.fromHtml("\u2022 " + Post.formatTitle(messages.get(0)))));
            else
                b.setContentText("\u2022 " + messages.get(0));

            // Each message becomes one bullet line, for example ["A", "B"] gives "• A" and "• B".
            // Text changed by formatTitle is treated as markup and styled.
            for (String msg : messages) {
                String sanitized = Post.formatTitle(msg);

                if (!TextUtils.equals(sanitized, msg))
                    inbox.addLine(new SpannableString(NetworkUtils.fromHtml("\u2022 " + sanitized)));
                else
                    inbox.addLine("\u2022 " + msg);
            }
        }

        return inbox;
    }

    /**
     * Adds a push notification and, depending on the message count and API level,
     * the grouped notification.
     *
     * @param context         the current context
     * @param intent          the intent to be fired when the notification is clicked on the UI
     * @param deleteIntent    the Intent to be fired when the notification is deleted
     * @param title           title of the notification
     * @param subText         sub text of title
     * @param image           image to display on the push
     * @param largeImage      large image to display on the push
     * @param icon            icon for the notification
     * @param messageCount    number of pending messages
     * @return true if the notification was shown
     */
    public static boolean showNotification(final Context context,
                                           final Intent intent,
                                           final Intent deleteIntent,
                                           final String title,
                                           final String subText,
                                           final String image,
                                           final String largeImage,
                                           final int icon,
                                           final int messageCount) {
        // From API 26 a notification needs its channel; if the channel cannot be created, nothing
        // is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !createDefaultChannel(context))
            return false;

        String safeTitle = Post.formatTitle(title);

        CharSequence contentTitle;
        CharSequence contentSubText;

        // Without a subtitle, the title becomes the plural string for one new deal and the message
        // moves to the sub text. Otherwise the message is the title.
        if (TextUtils.isEmpty(subText)) {
            contentTitle = context.getResources().getQuantityString(
                    PluralRes.new_deals, 1, 1);

            contentSubText = formatLine(title, safeTitle);
        } else {
            contentTitle = formatLine(title, safeTitle);
            contentSubText = subText;
        }

        // single push notification
        NotificationCompat.Builder builder = buildNotification(context, title.hashCode(), contentTitle, contentSubText, icon, intent, deleteIntent);

        NotificationCompat.Style groupedBuilder = null;
        boolean isLarge;
        // A large image takes precedence over the normal image.
        if (largeImage != null) {
            isLarge = true;
            loadLargeIcon(largeImage, builder, isLarge, contentTitle, contentSubText);
        } else if (image != null) {
            isLarge = false;
            loadLargeIcon(image, builder, isLarge, null, null);
        }

        // grouped push notification (is shown on older APIs if more than one)
        List<String> allMessages = ContentCache.getPushNewPostTitles();
        groupedBuilder = buildGroupedNotification(context, allMessages, contentSubText, icon,
                context.getResources().getQuantityString(PluralRes.new_deals, allMessages.size(), allMessages.size()));


        // The sound is prepared first but played only after notify succeeds. On failure it is
        // released.
        MediaPlayer mediaPlayer = prepareSound(context);

        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // With one message, the single notification is shown, plus
            // the group on API 24+. With more than 1, below API 24 only the group (id 0) is shown.
            // With 0 or less, nothing is posted, yet true is returned.
            if (messageCount == 1) {
                // The ID is the title hash, so a push with the same title replaces the earlier
                // one.
                notificationManager.notify(title.hashCode(), builder.build());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    notificationManager.notify(0, groupedBuilder.build());
            } else if (messageCount > 1) {
                // older phones that do not support grouped notifications only get the group
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    notificationManager.notify(title.hashCode(), builder.build());
                notificationManager.notify(0, groupedBuilder.build());
            }

            if (mediaPlayer != null)
                mediaPlayer.start();

            return true;
        } catch (Exception e) {
            AppLog.errorWithMessage("Notification failed", e);
        }

        if (mediaPlayer != null)
            mediaPlayer.release();

        return false;
    }

    /**
     * Gets the styled string from the given safe title
     *
     * @param title    title to be shown on the notification
     * @param safeText sub text of the title
     * @return CharSequence sub text String with Html
     */
    private static CharSequence formatLine(String title, String safeText) {
        // If formatTitle left the text unchanged, it is returned plain. Otherwise it is rendered
        // as styled text.
        if (TextUtils.equals(title, safeText))
            return safeText;

        return new SpannableString(NetworkUtils.fromHtml(safeText));
    }

    /**
     * Cancels push notifications.
     *
     * @param context             the current context
     * @param allowReregistration whether the stored push notifications are cleared as well
     */
    public static void cancelNotifications(Context context, boolean allowReregistration) {
        // The cancel matches a PendingIntent only with the same request code 0 and an equal
        // intent.
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(context, PushHandlerService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
            alarmManager.cancel(pendingIntent);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification of this app, not only pushes.
            nm.cancelAll();
        } catch (Exception e) {
            AppLog.error(e);
        }

        // Clearing the stored messages makes the next grouped notification start empty.
        if (allowReregistration)
            ContentCache.clearPushNotifications();
    }

    /**
     * Gets media player from the given push sound
     *
     * @param context current context
     * @return MediaPlayer
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    private static MediaPlayer prepareSound(Context context) {
        MediaPlayer mp = null;
        try {
            File soundFile = getSoundFile();
            // Sound is off by default and also needs the sound file to exist.
            if (Preferences.getBoolean(StringRes.key_push_sound, false) && soundFile.exists()) {
                mp = new MediaPlayer();
                mp.setDataSource(context, Uri.fromFile(soundFile));
                mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                // The player releases itself after playback, so it must not be reused after start.
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.prepare();

                return mp;
            }
        } catch (Exception e) {
            AppLog.errorWithMessage("Preparing notification sound failed", e);
            if (mp != null) {
                mp.release();
            }
        }
        return null;
    }

    /**
     * Creates a new notification channel
     *
     * @param context    the current context
     * @param id         unique id of the channel
     * @param importance importance of the channel
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static boolean createChannel(Context context, String id, @SuppressWarnings("SameParameterValue") int importance) {
        // Below API 26 there are no channels, so this reports success.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return true;

        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // the channel is already created, and we should just make sure that the group is present
            NotificationChannel existingChannel = notificationManager.getNotificationChannel(id);
            if (existingChannel != null) {
                // Re-creating an existing channel can only add a group that is still unset. Other
                // settings chosen by the user stay unchanged.
                if (existingChannel.getGroup() == null) {
                    // create group
                    notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(DEFAULT_GROUP_ID,
                            context.getString(StringRes.notification_group_default)));


                    existingChannel.setGroup(DEFAULT_GROUP_ID);
                    notificationManager.createNotificationChannel(existingChannel);
                }

                // channel is present
                return true;
            }

            // create group
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(DEFAULT_GROUP_ID,
                    context.getString(StringRes.notification_group_default)));


            NotificationChannel channel = new NotificationChannel(id, context.getString(StringRes.app_name), importance);
            // The pattern is stored even though vibration starts disabled, so it applies if the
            // user turns vibration on.
            channel.setVibrationPattern(getVibrationPattern());
            channel.enableVibration(false);
            channel.setLightColor(getLedColor());
            channel.enableLights(true);
            channel.setGroup(DEFAULT_GROUP_ID);

            notificationManager.createNotificationChannel(channel);
            return true;
        } catch (Exception e) {
            AppLog.errorWithMessage("Failed to create notification channel" + id, e);
            return false;
        }
    }

    /**
     * The stored string must be a color parseColor accepts, such as "#RRGGBB". Otherwise this
     * throws.
     */
    private static int getLedColor() {
        if (Preferences.contains(StringRes.key_push_led_color)) {
            return Color.parseColor(Preferences.getString(StringRes.key_push_led_color));
        } else {
            return AppContext.getColor(ColorRes.led);
        }
    }

    public interface RegistrationListener {
        /**
         * Called if a new registration is required.
         */
        void onRegistrationNeeded();
    }

    public interface NotificationClickResolver {
        /**
         * Called to get the intent for a notification click for a specific post id.
         *
         * @param postId  id of post to display
         * @param message message to display
         * @param id      unique id to identify each push
         * @return Intent for the given post notification click
         */
        Intent getPostIntent(Context context, long postId, String message, String id);

        /**
         * Called to get the intent for a notification click for a group notification.
         */
        Intent getGroupIntent(Context context, String message);
    }

    public interface NotificationDeleteResolver {
        /**
         * Called to get the intent for a notification delete for a specific post.
         */
        Intent getDeleteIntent(Context context, long postId);

        /**
         * Called to get the intent for a notification delete for a group notification.
         */
        Intent getDeleteIntent(Context context);
    }
}
