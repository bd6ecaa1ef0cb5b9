/*
 * Covers the features around the main activity; each test launches its own MainActivity through
 * MainScreens against the stub server with the session cleared. These are the onboarding and its
 * done flag, the rating prompt's day threshold, the contact e-mail, the content pages in
 * ContainerActivity and the bonus deals help. For one variant application it also checks shaking
 * for a random deal and the branding logo, then the update message and the push-disabled dialog.
 * Intents are taken from Robolectric's started-activity queue by started(), and pages are judged
 * by what their WebView was given. Most tests preset key_app_onboarding_done so no onboarding is
 * queued ahead of the intents they check.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.TimeUnit;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.Variants;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import stubserver.StubServer;

/** The main screen's extras: onboarding, the rating prompt, shaking, the push-disabled dialog, the contact e-mail and the content pages. */
@RunWith(RobolectricTestRunner.class)
public class MainExtrasTest {

    /**
     * Can be null in tearDown: the failed push registration test shuts the server down and clears
     * this field itself.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        AccountManager.setSession(null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /** The next activity the app started, or null; with a class given, only one of that class. */
    private static Intent started(Activity activity, Class<?> type) {
        // Each call removes intents from the queue. With a type, non-matching intents, including
        // implicit ones without a component, are dropped until a match or null. With null, the
        // first queued intent is returned as is.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && type != null && !type.getName().equals(next.getComponent() != null ? next.getComponent().getClassName() : null)) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void onboardingShowsOnceOnTheFirstStart() throws Exception {
        MainActivity first = MainScreens.launch();
        Intent intent = started(first, OnboardingActivity.class);
        assertNotNull("the onboarding on the first start", intent);

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        Button next = onboarding.findViewById(R.id.bNext);
        // Pages 1 to 4 each show the string onboarding_title_<page>, looked up by name at run
        // time. The button reads onboarding_next on pages 1 to 3 and onboarding_done on page 4,
        // and that last click finishes the activity.
        for (int page = 1; page <= 4; page++) {
            assertTrue(AppRunner.texts(onboarding.getWindow().getDecorView()).toString(),
                    AppRunner.texts(onboarding.getWindow().getDecorView()).contains(app.getString(
                            app.getResources().getIdentifier("onboarding_title_" + page, "string", app.getPackageName()))));
            assertEquals(app.getString(page < 4 ? R.string.onboarding_next : R.string.onboarding_done), next.getText().toString());
            next.performClick();
            AppRunner.waitFor("the next page", 5000, () -> true);
        }
        assertTrue(onboarding.isFinishing());
        // This flag is what keeps the second launch below from queuing the onboarding.
        assertTrue(Preferences.getBoolean(R.string.key_app_onboarding_done, false));

        MainActivity second = MainScreens.launch();
        assertNull("no onboarding on a later start", started(second, OnboardingActivity.class));
    }

    @Test
    public void skippingTheOnboardingEndsItForGood() throws Exception {
        Intent intent = started(MainScreens.launch(), OnboardingActivity.class);
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        // Skipping sets the same done flag as going through all pages.
        onboarding.findViewById(R.id.bSkip).performClick();
        assertTrue(onboarding.isFinishing());
        assertTrue(Preferences.getBoolean(R.string.key_app_onboarding_done, false));
    }

    @Test
    public void theRatingPromptComesAfterItsDaysAndDontAskAgainEndsIt() throws Exception {
        Preferences.putBoolean(R.string.key_app_onboarding_done, true);
        // The prompt's start time is set 6 days back: no prompt. At 7 days it shows, so the
        // threshold lies between 6 and 7 days.
        Preferences.putLong(R.string.key_app_rate_start_time, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6));
        MainActivity activity = MainScreens.launch();
        assertNull("six days after the first start", MainScreens.find(activity, RatingDialog.class));

        Preferences.putLong(R.string.key_app_rate_start_time, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7));
        activity = MainScreens.launch();
        RatingDialog rating = MainScreens.waitFor(activity, RatingDialog.class);
        ((CheckBox) rating.getDialog().findViewById(R.id.cbDisable)).setChecked(true);
        rating.getDialog().findViewById(R.id.bDismiss).performClick();
        AppRunner.waitFor("the prompt closed", 5000, () -> rating.getDialog() == null || !rating.getDialog().isShowing());
        assertTrue(Preferences.getBoolean(R.string.key_app_is_rated, false));

        Preferences.putLong(R.string.key_app_rate_start_time, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(100));
        activity = MainScreens.launch();
        assertNull("never again", MainScreens.find(activity, RatingDialog.class));
    }

    @Test
    public void dismissingTheRatingPromptWaitsLonger() throws Exception {
        Preferences.putBoolean(R.string.key_app_onboarding_done, true);
        // At 8 days and without cbDisable, dismissing leaves the app unrated, sets the maximum
        // days to 30 and resets the start time to now, checked within one minute.
        Preferences.putLong(R.string.key_app_rate_start_time, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        RatingDialog rating = MainScreens.waitFor(MainScreens.launch(), RatingDialog.class);
        rating.getDialog().findViewById(R.id.bDismiss).performClick();
        AppRunner.waitFor("the prompt closed", 5000, () -> rating.getDialog() == null || !rating.getDialog().isShowing());

        assertFalse(Preferences.getBoolean(R.string.key_app_is_rated, false));
        assertEquals(30, Preferences.getInt(R.string.key_app_max_days_without_rating));
        assertTrue("the wait starts again", System.currentTimeMillis() - Preferences.getLong(R.string.key_app_rate_start_time) < 60000);
    }

    @Test
    public void contactBuildsTheEmail() throws Exception {
        Preferences.putBoolean(R.string.key_app_onboarding_done, true);
        MainActivity activity = MainScreens.launch();
        MainScreens.tapDrawer(activity, DrawerItem.CONTACT);
        // With no activity resolving mailto, the contact tap starts nothing at all.
        assertNull("no e-mail app, nothing started", started(activity, null));

        // an e-mail app is installed
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // The filter has SENDTO, the mailto scheme and CATEGORY_DEFAULT, the category that
        // implicit intents passed to startActivity are matched with.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        // A new token is handed to the push service so the device registers with the stub server,
        // giving the body a token and a device id.
        Robolectric.buildService(de.calbezo.core.api.push.PushReceiverService.class).create().get().onNewToken("mail-token");
        AppRunner.waitFor("the device registered", 10000, () -> DeviceDao.isRegistered() && DeviceDao.hasDeviceId());

        MainScreens.tapDrawer(activity, DrawerItem.CONTACT);
        Intent email = started(activity, null);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{ApiConfig.getInstance().getContactEmail()}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is contact_subject formatted with the app name.
        assertEquals(app.getString(R.string.contact_subject, app.getString(R.string.app_name)), email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body carries the device info, the token after "FCM Token: " and the device id after
        // a blank line.
        assertTrue(body, body.contains("Device info:\n"));
        assertTrue(body, body.contains("\nFCM Token: mail-token"));
        assertTrue(body, body.contains("\n\nDevice ID: " + DeviceDao.getDeviceId()));
    }

    /** Opens the drawer entry's content page as the app does, and gives what its web view shows. */
    private String page(DrawerItem item) throws Exception {
        // Each call launches a new MainActivity, so every page is opened from a fresh start.
        MainActivity activity = MainScreens.launch();
        MainScreens.tapDrawer(activity, item);
        Intent intent = started(activity, ContainerActivity.class);
        assertNotNull(item + " opens its page", intent);
        return shown(Robolectric.buildActivity(ContainerActivity.class, intent).setup().get());
    }

    /** What the shown page's web view was given: its address or its HTML. */
    private static String shown(FragmentActivity activity) throws Exception {
        // HTML loaded with a base URL wins over a loaded address, so the result is either markup
        // or a URL string; the wait allows 5 s for either.
        WebView web = MainScreens.find(activity.getWindow().getDecorView(), WebView.class);
        AppRunner.waitFor("the page", 5000, () -> shadowOf(web).getLastLoadedUrl() != null || shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL() != null ? shadowOf(web).getLastLoadDataWithBaseURL().data
                : shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void eachContentPageOpens() throws Exception {
        Preferences.putBoolean(R.string.key_app_onboarding_done, true);
        String about = page(DrawerItem.ABOUT);
        // The about page carries the app name as heading and a mailto link to the contact address.
        assertTrue(about, about.contains("<h1>" + app.getString(R.string.app_name) + "</h1>"));
        assertTrue(about, about.contains("mailto:" + ApiConfig.getInstance().getContactEmail()));
        // the pages show the app's copies of the server's assets, which the first start stores
        AppRunner.waitFor("the stored assets", 10000, () -> stored("imprint.html").contains("<h1>Impressum</h1>")
                && stored("privacy.html").contains("<h1>Datenschutz</h1>"));
        assertTrue(page(DrawerItem.IMPRINT).contains("<h1>Impressum</h1>"));
        assertTrue(page(DrawerItem.PRIVACY_POLICY).contains("<h1>Datenschutz</h1>"));
        // pages that no drawer entry of this app opens in the app (the drawer's Facebook entry
        // prefers an app that takes the address) show in the container all the same
        assertEquals(ApiConfig.getInstance().getFacebookUrl(), container(Screen.FACEBOOK));
        // The linked site loads the address from the linked_app_url string.
        assertEquals(app.getString(R.string.linked_app_url), container(Screen.LINKED_SITE));
    }

    private static String stored(String asset) throws Exception {
        // Read from assets/ under AppStorage's directory; a missing file gives an empty string, so
        // the waits keep polling until it exists.
        java.io.File file = new java.io.File(de.calbezo.core.base.AppStorage.getDirectory(), "assets/" + asset);
        return file.isFile() ? new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    private String container(Screen screen) throws Exception {
        // Builds the container straight from the screen's intent extras, with no drawer tap.
        return shown(Robolectric.buildActivity(ContainerActivity.class,
                new Intent(app, ContainerActivity.class).putExtras(screen.toIntent())).setup().get());
    }

    @Test
    public void theBonusDealsHelpOpensFromTheBonusDeals() throws Exception {
        Preferences.putBoolean(R.string.key_app_onboarding_done, true);
        MainActivity activity = MainScreens.launch();
        // The help page shows the stored FAQ, so the test waits for that asset before opening it.
        AppRunner.waitFor("the stored help", 10000, () -> stored("faq.html").contains("<h1>FAQ</h1>"));
        MainScreens.tapDrawer(activity, DrawerItem.BONUS_DEALS);
        de.calbezo.app.posts.BonusDealsList list = MainScreens.waitFor(activity, de.calbezo.app.posts.BonusDealsList.class);
        String help = app.getString(R.string.menu_action_bonus_deals_help);
        AppRunner.waitFor("the help entry", 10000, () -> AppRunner.texts(list.getView()).contains(help));
        TextView entry = withText(list.getView(), help);
        // The row may hold a clickable lActionParent; the click goes to it when found in the
        // text's parent, else to the text itself.
        android.view.View parent = ((android.view.View) entry.getParent()).findViewById(R.id.lActionParent);
        (parent != null ? parent : entry).performClick();
        app.res.pages.BonusDealsHelpPage page = MainScreens.waitFor(activity, app.res.pages.BonusDealsHelpPage.class);
        // shown(activity) now reads the WebView of the help page inside the main activity.
        assertTrue(shown(activity).contains("<h1>FAQ</h1>"));
        assertTrue(AppRunner.texts(page.getView()).contains(app.getString(R.string.bonus_deals_questions_headline)));
    }

    @Test
    @Config(application = Variants.ChinaGadgets.class)
    public void shakingOpensARandomDeal() throws Exception {
        Preferences.putBoolean(R.string.key_app_onboarding_done, true);
        ActivityController<MainActivity> main = MainScreens.start();
        // The variant application comes from @Config; App.which confirms it before the sensor
        // checks.
        assertEquals(App.CHINA_GADGETS, App.which());
        // the device's accelerometer; the screen listens to it while it is in front
        SensorManager sensors = (SensorManager) main.get().getSystemService(android.content.Context.SENSOR_SERVICE);
        // The accelerometer is added to the shadow sensor manager, then the activity pauses and
        // resumes so its listener is registered with that sensor present.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        main.pause().resume();

        // Exactly 1 g on z is a device at rest: nothing may start.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH}).setTimestamp(1).build());
        AppRunner.waitFor("the still device", 1000, () -> true);
        assertNull("held still, nothing opens", started(main.get(), null));
        // An x of 30 on top of gravity gives a vector of about 31.6 m/s², about 3.2 g, which the
        // app takes as a shake and answers with a request to /posts/random.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{30, 0, SensorManager.GRAVITY_EARTH}).setTimestamp(2).build());
        AppRunner.waitFor("the random deal", 10000, () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent deal = started(main.get(), null);
        assertEquals("global_posts", deal.getStringExtra("text"));
        long id = deal.getLongExtra("item", 0);
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("GET /posts/random")));
        // The opened id must belong to a seeded post whose status is not expired; a post without a
        // status counts as live.
        assertTrue(id + " is a live deal of the server", server.posts().stream().anyMatch(
                p -> p.get("id").getAsLong() == id && !"expired".equals(p.has("status") ? p.get("status").getAsString() : null)));
    }

    @Test
    @Config(application = Variants.ChinaGadgets.class)
    public void theBrandingLogoShowsAndScrollsTheListToTheTop() throws Exception {
        Preferences.putBoolean(R.string.key_app_onboarding_done, true);
        MainActivity main = MainScreens.launch();
        android.widget.ImageView logo = null;
        // Keeps the last ImageView among the toolbar's children that is not an ImageButton, which
        // leaves out the navigation button.
        for (int i = 0; i < main.getToolbar().getChildCount(); i++) {
            android.view.View child = main.getToolbar().getChildAt(i);
            if (child instanceof android.widget.ImageView && !(child instanceof android.widget.ImageButton)) {
                logo = (android.widget.ImageView) child;
            }
        }
        assertNotNull("the logo", logo);
        assertEquals(R.drawable.branding, shadowOf(logo.getDrawable()).getCreatedFromResId());

        androidx.recyclerview.widget.RecyclerView list = MainScreens.waitFor(main, de.calbezo.app.posts.PostsList.class).getRecyclerView();
        // The scroll is repeated on each poll, so it also works if rows arrive only after the
        // first tries.
        AppRunner.waitFor("scrolled down", 5000, () -> {
            list.scrollBy(0, 3000);
            return list.computeVerticalScrollOffset() > 0;
        });
        logo.performClick();
        AppRunner.waitFor("back at the top", 5000, () -> list.computeVerticalScrollOffset() == 0);
    }

    @Test
    public void aNewerVersionOnTheServerShowsItsMessage() throws Exception {
        // The server is restarted on the same port with an edited copy of the seed:
        // latestVersionCode 2 and an updateInfo text, written to a temp file.
        server.shutdown();
        com.google.gson.JsonObject seed = new com.google.gson.JsonParser().parse(
                new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/seed.json")), "UTF-8")).getAsJsonObject();
        seed.getAsJsonObject("meta").addProperty("latestVersionCode", 2);
        seed.getAsJsonObject("meta").addProperty("updateInfo", "Version 2 ist da.");
        java.io.File file = java.io.File.createTempFile("seed", ".json");
        java.nio.file.Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        server = StubServer.start(AppRunner.PORT, file.getPath());

        Preferences.putBoolean(R.string.key_app_onboarding_done, true);
        MainScreens.launch();
        // The update text must appear in a dialog that is showing.
        AppRunner.waitFor("the update message", 10000, () -> ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> d.isShowing() && AppRunner.texts(d.getWindow().getDecorView()).contains("Version 2 ist da.")));
    }

    /** The shown dialogs that tell that push messages cannot be had. */
    private java.util.List<AlertDialog> noPushDialogs() {
        String message = app.getString(R.string.app_error_no_push);
        // Only showing AlertDialogs whose views contain the no-push text count.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog
                && AppRunner.texts(d.getWindow().getDecorView()).contains(message))
                .map(d -> (AlertDialog) d).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void aFailedPushRegistrationAsksUntilDontAskAgain() throws Exception {
        Preferences.putBoolean(R.string.key_app_onboarding_done, true);
        MainScreens.launch();
        // the push server cannot be reached when the device's new token is sent
        server.shutdown();
        // Cleared so tearDown does not shut the stopped server down again.
        server = null;
        Robolectric.buildService(de.calbezo.core.api.push.PushReceiverService.class).create().get().onNewToken("token-1");
        AppRunner.waitFor("the push disabled dialog", 10000, () -> !noPushDialogs().isEmpty());
        AlertDialog dialog = noPushDialogs().get(0);
        // The dialog shows the default error text next to the no-push text.
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.app_error_default)));
        // The negative button is the "don't ask again" choice: it sets key_push_disabled.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.waitFor("the dialog closed", 5000, () -> noPushDialogs().isEmpty());
        assertTrue(Preferences.getBoolean(R.string.key_push_disabled, false));

        Robolectric.buildService(de.calbezo.core.api.push.PushReceiverService.class).create().get().onNewToken("token-2");
        // The second token fails the same way; the test waits 1.5 s before checking that no dialog
        // came back.
        long end = System.currentTimeMillis() + 1500;
        AppRunner.waitFor("the second registration to fail", 5000, () -> System.currentTimeMillis() > end);
        assertTrue("not asked again", noPushDialogs().isEmpty());
    }

    private static TextView withText(android.view.View view, String text) {
        // Depth-first search for the first TextView whose text equals the string; contentEquals
        // compares the CharSequence, so styled text matches too. Returns null when nothing
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
