/*
 * Handles Firebase Cloud Messaging callbacks. A new token is stored and triggers a device
 * registration with the server. Each incoming message, if push is enabled, is copied into an
 * Intent whose extra keys match those PushHandlerService reads, and queued for that handler to
 * show. The injected repository is set in onCreate before any registration runs, and pending
 * registrations are disposed in onDestroy.
 */
package de.calbezo.core.api.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.res.StringRes;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.exceptions.NoNetworkException;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Preferences;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Map;

import javax.inject.Inject;

public class PushReceiverService extends FirebaseMessagingService {
    public static final String WP_POST_TYPE = "wp_post";

    public static final String KEY_SILENT = "silent";
    public static final String KEY_TYPE = "type";
    public static final String KEY_POST_ID = "post_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_LARGE_IMAGE = "large_image";
    public static final String KEY_CATEGORY_IDS = "category_ids";
    public static final String KEY_TAG_IDS = "tag_ids";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SUBTITLE = "subtitle";
    public static final String KEY_POST_TYPE = "post_type";

    public static final String EXTRA_TYPE = "type";
    public static final String KEY_ID = "id";

    @Inject
    Repository repository;

    /**
     * Holds the registration subscriptions so onDestroy can cancel those still running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Stores a refreshed push token and registers the device with the server.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Preferences.init(this);

        AppLog.info("Refreshed push token: " + token);

        // Save newest token
        Preferences.putString(StringRes.key_push_token, token);
        Preferences.remove(StringRes.key_push_token_registered);

        // Send the token to the app server.
        sendTokenToServer(token);
    }

    /**
     * Registers this device with the server if the token is set.
     *
     * @param token token of FireBase messaging
     */
    public void sendTokenToServer(String token) {
        // A null or empty token stops here; otherwise the token only gates the call, since the
        // device data sent comes from DeviceDao.currentDevice().
        if (token == null || token.isEmpty())
            return;

        // Registration runs on the io scheduler and reports on the main thread; only completion
        // matters, so ignoreElement drops the result and success does nothing.
        disposables.add(repository.registerDevice(DeviceDao.currentDevice()).ignoreElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // do nothing
                .subscribe(() -> {
                }, (e) -> {
                    // check error type
                    if (e instanceof NoNetworkException) {
                        // Only a missing network is tracked and handed to the registration
                        // listener set through PushManager.setResolvers for a later retry; every
                        // error, this one included, is logged.
                        Action.PUSH_INOPERABLE.track("Network unavailable");
                        // try again later
                        PushManager.getRegistrationListener().onRegistrationNeeded();
                    }

                    AppLog.error(e);
                }));
    }

    @Override
    public void onCreate() {
        // Injection comes before super.onCreate so repository is set before any token or message
        // callback can use it.
        dagger.android.AndroidInjection.inject(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Preferences.init(this);

        Map<String, String> data = remoteMessage.getData();
        String type = data.get(KEY_TYPE);

        // Type falls back to the message type, then to "post"; for example, data without "type"
        // and a message with no message type yields "post".
        if (type == null)
            type = remoteMessage.getMessageType();

        if (type == null)
            type = "post";

        if (PushManager.isPushEnabled(getApplicationContext())) {
            Intent intent = new Intent(this, PushHandlerService.class);

            // Post id and post type are copied only for "wp_post" pushes, so every other type
            // reaches the handler without a post id and is shown as a plain push, not added to the
            // cached post list.
            if (data.get("type") != null) {
                if (WP_POST_TYPE.equals(data.get("type")))
                    intent.putExtra(KEY_POST_ID, data.get("post_id"))
                            .putExtra(KEY_POST_TYPE, data.get("post_type"));
            }

            if (data.get(KEY_LARGE_IMAGE) != null) {
                intent.putExtra(KEY_LARGE_IMAGE, data.get(KEY_LARGE_IMAGE));
            }

            // Silent is passed as the raw string; the handler drops the push only when it parses
            // as true, and also drops it when message is absent.
            intent.putExtra(EXTRA_TYPE, type)
                    .putExtra(KEY_SILENT, data.get(KEY_SILENT))
                    .putExtra(KEY_ID, data.get(KEY_ID))
                    .putExtra(KEY_MESSAGE, data.get(KEY_MESSAGE))
                    .putExtra(KEY_SUBTITLE, data.get(KEY_SUBTITLE))
                    .putExtra(KEY_IMAGE, data.get(KEY_IMAGE));

            PushHandlerService.enqueue(this, intent);
        } else {
            // With push disabled nothing is queued; a missing post id or title appears as "null"
            // in the tracked label.
            Action.PUSH_FILTERED.track("disabled - " + data.get(KEY_POST_ID) + " - " + data.get(KEY_TITLE));
        }
    }

}
