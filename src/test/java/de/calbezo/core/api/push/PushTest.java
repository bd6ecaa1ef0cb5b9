/*
 * Drives push handling end to end under Robolectric: a StubServer from AppRunner answers the app's
 * requests, handToken registers the device, and push() feeds a message to PushReceiverService and
 * then runs each work intent that the PlatformJobScheduler shadow caught through
 * PushHandlerService, as the platform would. Tests then read the posted notifications from the
 * shadow NotificationManager, fire their content or delete intents, and check the app's screens,
 * ContentCache and the events and devices the server recorded. The shadow's WORK list is static,
 * so setUp clears it and push() clears it after each run.
 */
package de.calbezo.core.api.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.MainScreens;
import de.calbezo.app.settings.PushSettingsActivity;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Pushes handed to the app's messaging service as the platform would, the notifications they show,
 * tapping and dismissing them, and the push switch's registration on the push server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformJobScheduler.class)
public class PushTest {

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // Tests run without a signed-in user.
        AccountManager.setSession(null);
        // WORK is static and outlives a test, so leftovers from the previous test are dropped
        // here.
        PlatformJobScheduler.WORK.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The platform hands the app its push token; the app registers the device on the push server. */
    private void handToken(String token) throws Exception {
        // onNewToken on a freshly created service starts the registration; the wait polls until
        // both checks hold or the limit runs out.
        Robolectric.buildService(PushReceiverService.class).create().get().onNewToken(token);
        // the device is stored before its id
        AppRunner.waitFor("the device registered", 10000, () -> DeviceDao.isRegistered() && DeviceDao.hasDeviceId());
    }

    /** The platform hands a push to the app's messaging service and runs the work it enqueued. */
    public static void push(Map<String, String> data) throws Exception {
        // The work the receiving service enqueues lands in WORK through the shadow; iterating a
        // copy keeps the loop valid if handling enqueues more, and such extra work is then dropped
        // by the clear below.
        Robolectric.buildService(PushReceiverService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
        PushHandlerService handler = Robolectric.buildService(PushHandlerService.class).create().get();
        for (Intent work : new ArrayList<>(PlatformJobScheduler.WORK)) {
            handler.onHandleWork(work);
        }
        // Clearing afterwards lets the next push() start from an empty list.
        PlatformJobScheduler.WORK.clear();
    }

    private static Map<String, String> postPush(long postId, String message, String pushId) {
        // A push of type wp_post for postId; message becomes the notification text and id is the
        // push id the app reports back when the notification is opened.
        Map<String, String> data = new HashMap<>();
        data.put("type", "wp_post");
        data.put("post_id", String.valueOf(postId));
        data.put("post_type", "post");
        data.put("message", message);
        data.put("id", pushId);
        return data;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The single (not the group summary) notification with the text. */
    private Notification notification(String text) {
        for (Notification n : notifications()) {
            // Group summaries are skipped since they stand for several pushes; String.valueOf
            // turns a missing text into "null", which matches none of the texts the tests look
            // for.
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0
                    && text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }

    /** Taps the notification: the platform sends its content intent, which starts an activity. */
    private Intent tap(Notification n) throws Exception {
        // send() dispatches the PendingIntent; Robolectric records the started activity on the
        // application, and getNextStartedActivity takes it off that queue.
        n.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String postOpened(Activity activity) throws Exception {
        // The post opens asynchronously, so the peek polls without consuming until
        // PostDetailActivity is next, and only then is it taken.
        AppRunner.waitFor("the post opened", 10000, () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && PostDetailActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // Joins the item and text extras, e.g. "102 global_posts"; a missing item reads as 0.
        return detail.getLongExtra("item", 0) + " " + detail.getStringExtra("text");
    }

    @Test
    public void aPushForAPostShowsANotificationWhoseTapOpensThePost() throws Exception {
        ActivityController<MainActivity> controller = MainScreens.start();
        handToken("token-1");
        push(postPush(102, "Kopfhörer zum Bestpreis", "push-7"));

        Notification n = notification("Kopfhörer zum Bestpreis");
        assertNotNull(String.valueOf(notifications()), n);
        assertEquals(PushManager.DEFAULT_CHANNEL_ID, n.getChannelId());
        // The pushed post is kept in the cache as new until it is opened.
        assertEquals(java.util.Collections.singletonList(102L), ContentCache.getPushNewPostIds());

        Intent tapped = tap(n);
        // The tap goes to MainActivity, not the detail screen; MainActivity then opens the post.
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        controller.newIntent(tapped); // the app is running: the intent reaches its main screen
        assertEquals("102 global_posts", postOpened(controller.get()));
        // Opening sends a push_opened event whose value is the push id and whose deviceId is the
        // one handToken registered.
        AppRunner.waitFor("push_opened on the server", 10000, () -> !server.events().isEmpty());
        JsonObject event = server.events().get(0);
        assertEquals("push_opened", event.get("type").getAsString());
        assertEquals("push-7", event.get("value").getAsString());
        assertEquals(DeviceDao.getDeviceId(), event.get("deviceId").getAsString());
        assertTrue("the opened post leaves the pushed posts", ContentCache.getPushNewPostIds().isEmpty());
    }

    @Test
    public void aTappedNotificationStartsTheAppAtThePost() throws Exception {
        AppRunner.launch().pause().stop().destroy(); // the app ran before and was closed
        push(postPush(101, "Kaffee-Deal", "push-8"));
        Intent tapped = tap(notification("Kaffee-Deal"));

        // Building the activity with the tapped intent delivers it as the launch intent, not
        // through newIntent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        assertEquals("101 global_posts", postOpened(activity));
    }

    @Test
    public void pushesShowNothingWhenSwitchedOffSilentWithoutMessageOrForAKnownPost() throws Exception {
        MainScreens.launch();
        de.calbezo.core.base.Preferences.putBoolean(R.string.key_push, false);
        push(postPush(101, "Abgeschaltet", "p1"));
        assertTrue("push switched off", notifications().isEmpty());
        assertTrue(PlatformJobScheduler.WORK.isEmpty());

        de.calbezo.core.base.Preferences.putBoolean(R.string.key_push, true);
        Map<String, String> noMessage = postPush(101, null, "p2");
        // postPush puts the null message into the map, so the key is removed to send a push with
        // no message field at all.
        noMessage.remove("message");
        push(noMessage);
        assertTrue("no message", notifications().isEmpty());

        Map<String, String> silent = postPush(102, "Still", "p5");
        // A silent push neither notifies nor adds its post to the new-post ids.
        silent.put("silent", "true");
        push(silent);
        assertTrue("a silent push", notifications().isEmpty());
        assertTrue(ContentCache.getPushNewPostIds().isEmpty());

        push(postPush(101, "Erster", "p3"));
        // Counting after the first push lets the second one, for the same post 101, be checked to
        // add no notification and not show its text.
        int shown = notifications().size();
        push(postPush(101, "Zweiter zum selben Deal", "p4"));
        assertEquals("a second push for the same post", shown, notifications().size());
        assertEquals(null, notification("Zweiter zum selben Deal"));
    }

    @Test
    public void twoPushesAreGroupedAndTheGroupOpensTheFeed() throws Exception {
        ActivityController<MainActivity> controller = MainScreens.start();
        push(postPush(101, "Kaffee-Deal", "p1"));
        push(postPush(102, "Kopfhörer-Deal", "p2"));

        Notification group = null;
        for (Notification n : notifications()) {
            // The loop keeps the last group summary it finds.
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                group = n;
            }
        }
        assertNotNull(group);
        assertEquals("2 new deals", group.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        List<String> lines = new ArrayList<>();
        for (CharSequence line : group.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) {
            lines.add(line.toString());
        }
        // The summary lists each push as a bullet line, newest first.
        assertEquals(java.util.Arrays.asList("\u2022 Kopfhörer-Deal", "\u2022 Kaffee-Deal"), lines);

        // Tapping the summary leads to the feed, not to a single post.
        controller.newIntent(tap(group));
        AppRunner.waitFor("the feed", 10000, () -> MainScreens.find(controller.get(), de.calbezo.app.posts.FeedPagerPosts.class) != null);
    }

    @Test
    public void anOlderNotificationOpensItsOwnPost() throws Exception {
        ActivityController<MainActivity> controller = MainScreens.start();
        handToken("token-4");
        push(postPush(120, "Wasserkocher", "p1"));
        push(postPush(121, "Akkuschrauber", "p2"));

        // Tapping the older of two notifications opens its own post 120 and reports its push id
        // p1, not the newer one's.
        controller.newIntent(tap(notification("Wasserkocher")));
        assertEquals("120 global_posts", postOpened(controller.get()));
        AppRunner.waitFor("push_opened on the server", 10000, () -> !server.events().isEmpty());
        assertEquals("p1", server.events().get(0).get("value").getAsString());
    }

    @Test
    public void dismissingANotificationIsRecorded() throws Exception {
        MainScreens.launch();
        push(postPush(101, "Kaffee-Deal", "p1"));
        push(postPush(102, "Kopfhörer-Deal", "p2"));
        push(postPush(120, "Wasserkocher", "p3"));
        assertEquals(3, ContentCache.getPushNewPostIds().size());

        // The delete intent fires as when the user swipes a notification away; the cache drops 102
        // and its title, keeping the others newest first.
        notification("Kopfhörer-Deal").deleteIntent.send();
        AppRunner.waitFor("the dismissal", 5000, () -> ContentCache.getPushNewPostIds().size() == 2);
        assertEquals(java.util.Arrays.asList(120L, 101L), ContentCache.getPushNewPostIds());
        assertEquals(java.util.Arrays.asList("Wasserkocher", "Kaffee-Deal"), ContentCache.getPushNewPostTitles());

        for (Notification n : notifications()) {
            // Dismissing the group summary clears the remaining new posts.
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                n.deleteIntent.send();
            }
        }
        AppRunner.waitFor("the group's dismissal", 5000, () -> ContentCache.getPushNewPostIds().isEmpty());
    }

    @Test
    public void switchingPushOffUnregistersOnTheServer() throws Exception {
        MainScreens.launch();
        handToken("token-2");
        String id = DeviceDao.getDeviceId();
        // handToken registered the device as enabled on the server, which is checked before
        // switching.
        assertTrue(server.devices().get(id).get("enabled").getAsBoolean());

        PushSettingsActivity settings = openPushSettings(id);
        // Tapping the push switch turns it off, and the app disables the device on the server.
        tapPreference(settings, app.getString(R.string.key_push));
        AppRunner.waitFor("the device disabled on the server", 10000,
                () -> !server.devices().get(id).get("enabled").getAsBoolean());
        // the screen stores the device, and refuses changes, until it has taken the server's answer
        java.lang.reflect.Field saving = PushSettingsActivity.class.getDeclaredField("saving");
        // saving is private, so it is read by reflection, which needs setAccessible.
        saving.setAccessible(true);
        AppRunner.waitFor("the answer taken", 5000, () -> !saving.getBoolean(settings));
        // Once the answer is taken, the server's notificationsEnabled, the app's push state and
        // the stored device are all off.
        assertFalse(server.devices().get(id).get("notificationsEnabled").getAsBoolean());
        assertFalse(PushManager.isPushEnabled(app));
        assertFalse(DeviceDao.getDevice().isPushEnabled());

        // A second tap turns push back on and re-enables the device on the server.
        tapPreference(settings, app.getString(R.string.key_push));
        AppRunner.waitFor("the device enabled again", 10000,
                () -> server.devices().get(id).get("enabled").getAsBoolean());
    }

    @Test
    public void fromAndroid8ThePushSettingsOfferTheChannelInsteadOfTheAppsOwnSwitches() throws Exception {
        MainScreens.launch();
        PushSettingsActivity settings = Robolectric.buildActivity(PushSettingsActivity.class).setup().get();
        // The channel-settings entry is offered in place of the app's own vibration, sound and LED
        // switches.
        assertNotNull(settings.findPreference(app.getString(R.string.key_push_android_settings)));
        assertNull(settings.findPreference(app.getString(R.string.key_push_vibration)));
        assertNull(settings.findPreference(app.getString(R.string.key_push_sound)));
        assertNull(settings.findPreference(app.getString(R.string.key_push_led)));

        tapPreference(settings, app.getString(R.string.key_push_android_settings));
        // The tap opens the system's channel settings for the default channel, named in the
        // CHANNEL_ID extra.
        Intent channel = shadowOf(settings).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", channel.getAction());
        assertEquals(PushManager.DEFAULT_CHANNEL_ID, channel.getStringExtra("android.provider.extra.CHANNEL_ID"));
    }

    @Test
    public void quietHoursKeepPushesAwayWhileTheyCoverTheServersTime() throws Exception {
        MainScreens.launch();
        handToken("token-3");
        String id = DeviceDao.getDeviceId();
        // Quiet hours are set relative to now, from 30 minutes to one hour ahead, so switching
        // them on doesn't yet cover the current time.
        LocalTime now = LocalTime.now();
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        de.calbezo.core.base.Preferences.putString(R.string.key_push_sleep_from, now.plusMinutes(30).format(hhmm));
        de.calbezo.core.base.Preferences.putString(R.string.key_push_sleep_till, now.plusHours(1).format(hhmm));
        PushSettingsActivity settings = openPushSettings(id);

        tapPreference(settings, app.getString(R.string.key_push_sleep));
        AppRunner.waitFor("quiet hours on the server", 10000,
                () -> answered(settings) && server.devices().get(id).get("doNotDisturb").getAsBoolean());
        // sendPush gives the push data per token; an entry for token-3 means the server would
        // deliver to this device.
        assertNotNull("before the quiet hours", server.sendPush(104, "Tablet").get("token-3"));

        // the quiet hours now started an hour ago
        tapPreference(settings, app.getString(R.string.key_push_sleep_from));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Moving the start to an hour ago makes the window cover now, so the server holds the push
        // back and gives no entry for the token.
        LocalTime from = now.minusHours(1);
        picker.updateTime(from.getHour(), from.getMinute());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor("the new start on the server", 10000,
                () -> answered(settings) && from.format(hhmm).equals(server.devices().get(id).get("doNotDisturbFrom").getAsString()));
        assertNull("in the quiet hours", server.sendPush(104, "Tablet").get("token-3"));

        tapPreference(settings, app.getString(R.string.key_push_sleep));
        AppRunner.waitFor("quiet hours off on the server", 10000,
                () -> answered(settings) && !server.devices().get(id).get("doNotDisturb").getAsBoolean());
        // With quiet hours off, the server's push for token-3 is run through push() and must show
        // its notification.
        push(server.sendPush(104, "Tablet").get("token-3"));
        assertNotNull(String.valueOf(notifications()), notification("Tablet"));
    }

    /**
     * Opens the push settings and lets them take the server's copy of the device, which they store
     * in place of the app's (a late copy would overwrite the changes the test makes).
     */
    private PushSettingsActivity openPushSettings(String deviceId) throws Exception {
        PushSettingsActivity settings = Robolectric.buildActivity(PushSettingsActivity.class).setup().get();
        // Waits for the screen's GET of this device on the server, then a further 300 ms so the
        // answer is applied before the test changes anything.
        AppRunner.waitFor("the server's device", 5000,
                () -> server.requests().stream().anyMatch(r -> r.startsWith("GET /push/devices/" + deviceId)));
        long taken = System.currentTimeMillis() + 300;
        AppRunner.waitFor("the screen to take it", 2000, () -> System.currentTimeMillis() > taken);
        return settings;
    }

    /** Whether the push settings took the server's answer (until then they refuse changes). */
    private static boolean answered(PushSettingsActivity settings) throws Exception {
        java.lang.reflect.Field saving = PushSettingsActivity.class.getDeclaredField("saving");
        saving.setAccessible(true);
        return !saving.getBoolean(settings);
    }

    /** Taps the preference's row in the settings list, as a user does. */
    private static void tapPreference(android.preference.PreferenceActivity activity, String key) throws Exception {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
                // performItemClick on the row's own view acts like a user's tap and reaches the
                // preference's click handling.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                AppRunner.waitFor("the tap", 2000, () -> true);
                return;
            }
        }
        // A missing key fails the test at once instead of silently doing nothing.
        throw new AssertionError("No preference " + key);
    }
}
