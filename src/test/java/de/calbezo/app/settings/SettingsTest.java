/*
 * Drives the settings and push-settings screens in Robolectric against a stub server that each
 * test starts and stops, then checks what the app stores and what the main screen's lists do
 * afterwards. A typical test starts the main activity through MainScreens, opens a settings
 * activity by tapping a drawer item and building an activity from the intent that tap started, and
 * changes a setting by clicking its row the way a user would. It then restarts the main activity
 * or reads stored values to see the effect. The helpers tap, tapRow and touch find rows by
 * preference key or by shown text. The server's request log is the shared record the tests read to
 * learn which requests a setting caused.
 */
package de.calbezo.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.app.Variants;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.MainScreens;
import de.calbezo.app.posts.PostsList;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.base.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The app's settings screen and the lists that read its settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * One server per test: setUp starts it and tearDown shuts it down, so requests() only holds
     * this test's traffic.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // The session lives in memory across tests of one run, so it is cleared to start every
        // test logged out.
        AccountManager.setSession(null);
        // Stored before any activity is built, so every launch in these tests already sees this
        // flag set.
        Preferences.putBoolean(R.string.key_app_onboarding_done, true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens the settings from the drawer, as the app starts them. */
    private static SettingsActivity openSettings(ActivityController<MainActivity> main) throws Exception {
        MainScreens.tapDrawer(main.get(), DrawerItem.SETTINGS);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Fails early if the drawer item started some other screen instead of the settings.
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Preferences are looked up by their string key, so the key resource is resolved to its text.
     */
    private static String key(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * Casts to GridLayoutManager, so it throws ClassCastException if the posts list uses another
     * layout manager; 1 means a single column and 2 is the grid that the tests expect.
     */
    private static int spanCount(MainActivity activity) {
        PostsList list = MainScreens.find(activity, PostsList.class);
        return ((GridLayoutManager) list.getListView().getLayoutManager()).getSpanCount();
    }

    @Test
    public void theGridSettingChangesTheLists() throws Exception {
        ActivityController<MainActivity> main = MainScreens.start();
        assertEquals(1, spanCount(main.get()));

        SettingsActivity settings = openSettings(main);
        tap(settings, key(R.string.key_basic_grid));
        assertTrue(Preferences.isGridLayout());
        settings.finish();

        // back on the main screen, its lists are built anew in the grid
        main.restart().resume();
        // The lists are rebuilt asynchronously after the restart. The find is checked for null
        // before spanCount runs, because the new list may not exist yet while it is being built.
        AppRunner.waitFor("the lists in the grid", 10000,
                () -> MainScreens.find(main.get(), PostsList.class) != null && spanCount(main.get()) == 2);
    }

    /** The requests of the deals lists (those with the fixed posts on top) so far. */
    private java.util.List<String> dealsRequests() {
        java.util.List<String> deals = new java.util.ArrayList<>();
        for (String request : server.requests()) {
            if (request.startsWith("GET /posts/") && request.contains("frontpage=1")) {
                deals.add(request);
            }
        }
        return deals;
    }

    @Test
    @Config(application = Variants.MyTopDeals.class)
    public void theExpiredDealsSettingChangesWhatTheDealsListsAsk() throws Exception {
        ActivityController<MainActivity> main = MainScreens.start();
        // The start must already have asked for the deals, otherwise the default check below would
        // pass with nothing to check.
        assertFalse(dealsRequests().isEmpty());
        assertFalse("expired deals by default: " + dealsRequests(), dealsRequests().toString().contains("status=publish"));

        SettingsActivity settings = openSettings(main);
        tap(settings, key(R.string.key_basic_show_expired));
        assertFalse(Preferences.isShowExpiredDeals());
        settings.finish();
        main.restart().resume();

        // the deals' next page, as the user scrolls down
        int before = dealsRequests().size();
        // Scrolls far past the end of the shown list so that it loads its next page.
        MainScreens.shownList(main.get().getWindow().getDecorView()).scrollBy(0, 100000);
        AppRunner.waitFor("the next page", 10000, () -> dealsRequests().size() > before);
        assertTrue("only deals that have not expired: " + dealsRequests(), dealsRequests().get(before).contains("status=publish"));
    }

    @Test
    public void theSettingsOfferWhatThisAppReads() throws Exception {
        // Without a @Config this runs as the default application variant.
        SettingsActivity settings = openSettings(MainScreens.start());
        assertNotNull(settings.findPreference(key(R.string.key_basic_grid)));
        assertNotNull(settings.findPreference(key(R.string.key_tracking)));
        assertTrue("comments oldest first by default in this app",
                ((TwoStatePreference) settings.findPreference(key(R.string.key_basic_comments_ascending))).isChecked());
        // expired deals are a setting of another app, shaking one of yet another
        assertNull(settings.findPreference(key(R.string.key_basic_show_expired)));
        assertNull(settings.findPreference(key(R.string.key_basic_shake)));
        assertNull(settings.findPreference(key(R.string.key_basic_shake_sensitivity)));
    }

    @Test
    @Config(application = Variants.ChinaGadgets.class)
    public void theDrawersPushSettingsFilterCategoriesAndFollowTags() throws Exception {
        MainActivity main = MainScreens.launch();
        MainScreens.tapDrawer(main, DrawerItem.PUSH_SETTINGS);
        // Built from the intent the drawer tap started, as in openSettings.
        PushSettingsActivity push = Robolectric.buildActivity(PushSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        tap(push, key(R.string.key_filter_categories));
        android.app.Activity categories = Robolectric.buildActivity(CategoryFilterActivity.class,
                shadowOf(push).getNextStartedActivity()).setup().get();
        touch(categories, "Haushalt");
        // Filtering the touched category leaves its id as the only entry of the "deals" category
        // filters.
        AppRunner.waitFor("the category filtered", 5000,
                () -> java.util.Arrays.asList("11").equals(DeviceDao.getCategoryFilters("deals")));
        // An unchecked box marks a filtered category, while for tags below a checked box marks a
        // followed one.
        assertFalse(row(categories, "Haushalt").isChecked());

        tap(push, key(R.string.key_push_tags));
        android.app.Activity tags = Robolectric.buildActivity(TagFilterActivity.class,
                shadowOf(push).getNextStartedActivity()).setup().get();
        touch(tags, "Kaffee");
        AppRunner.waitFor("the tag followed", 5000, () -> java.util.Arrays.asList("21").equals(DeviceDao.getTagIds()));
        assertTrue(row(tags, "Kaffee").isChecked());
    }

    @Test
    public void aPushSwitchTheServerCouldNotTakeShowsItsStoredValueAgain() throws Exception {
        MainScreens.launch();
        // A new push token makes the app register the device, which the push settings need before
        // they can load the server's device.
        Robolectric.buildService(de.calbezo.core.api.push.PushReceiverService.class).create().get().onNewToken("token-1");
        AppRunner.waitFor("the device registered", 10000, () -> DeviceDao.isRegistered() && DeviceDao.hasDeviceId());
        PushSettingsActivity push = Robolectric.buildActivity(PushSettingsActivity.class).setup().get();
        // Waits until the screen has fetched the server's device, so the switch shows the loaded
        // value before it is tapped.
        AppRunner.waitFor("the server's device", 5000, () -> server.requests().stream().anyMatch(r -> r.startsWith("GET /push/devices/")));
        TwoStatePreference pushSwitch = (TwoStatePreference) push.findPreference(key(R.string.key_push));
        boolean before = pushSwitch.isChecked();
        // With the server gone, the save that the tap triggers can only fail.
        server.shutdown();
        tap(push, key(R.string.key_push));
        // The private saving flag is read by reflection to tell when the save attempt has ended,
        // whether it failed or not.
        java.lang.reflect.Field saving = PushSettingsActivity.class.getDeclaredField("saving");
        saving.setAccessible(true);
        AppRunner.waitFor("the failed save", 10000, () -> !saving.getBoolean(push));
        // The default !before makes this fail if no value was stored at all.
        assertEquals(before, Preferences.getBoolean(R.string.key_push, !before));
        assertEquals(before, pushSwitch.isChecked());
    }

    @Test
    @Config(application = Variants.MyTopDeals.class)
    public void aBlockedCategoryLeavesTheDealsList() throws Exception {
        // Starts the deals variant, whose deals list is the first PostsList found.
        ActivityController<MainActivity> main = MainScreens.start();
        PostsList deals = MainScreens.find(main.get(), PostsList.class);
        AppRunner.waitFor("the audio deal", 10000, () -> titles(deals).contains(AUDIO_DEAL));
        MainScreens.tapDrawer(main.get(), DrawerItem.PUSH_SETTINGS);
        PushSettingsActivity push = Robolectric.buildActivity(PushSettingsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        tap(push, key(R.string.key_filter_categories));
        android.app.Activity blocker = Robolectric.buildActivity(CategoryFilterActivity.class,
                shadowOf(push).getNextStartedActivity()).setup().get();

        // Both rows are tapped in this order; the assert then expects 14 as the only blocked
        // category id.
        tapRow(blocker, "Elektronik (0/1)");
        tapRow(blocker, "Audio");
        assertEquals(java.util.Arrays.asList(14L), DeviceDao.getBlockedCategoryIds());
        blocker.finish();
        push.finish();
        // Brings the main activity back as the closed screens leave it, so the deals list is still
        // the deals object fetched above.
        main.restart().resume();

        // back at the deals, the user pulls them down
        MainScreens.pullDown(deals.getRecyclerView());
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe =
                (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) deals.getRecyclerView().getParent();
        // Waits both for the refresh to end and for a known deal to show, so the titles checked
        // next come from the reloaded list and not from the old one.
        AppRunner.waitFor("the deals again", 10000, () -> !swipe.isRefreshing() && titles(deals).contains("Kaffeevollautomat mit Milchsystem"));
        assertFalse(titles(deals).toString(), titles(deals).contains(AUDIO_DEAL));
    }

    /**
     * Title of the deal that the test expects to disappear once its category is blocked.
     */
    private static final String AUDIO_DEAL = "Bluetooth-Kopfhörer mit Geräuschunterdrückung";

    /**
     * Titles in the list's item order, read from the list's items rather than from visible rows.
     */
    private static java.util.List<String> titles(PostsList list) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (de.calbezo.core.api.model.Post post : list.getItems()) {
            titles.add(post.getTitle());
        }
        return titles;
    }

    /** Taps the row of the category list that shows the text, as a user does. */
    private static void tapRow(android.app.Activity activity, String text) throws Exception {
        RecyclerView list = MainScreens.find(activity.getWindow().getDecorView(), RecyclerView.class);
        AppRunner.waitFor(text, 10000, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppRunner.texts(list.getChildAt(i)).contains(text)) {
                    list.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
        AppRunner.waitFor("the tap", 1000, () -> true);
    }

    /** The check box of the filter list's row showing the text, or null. */
    private static CheckBox row(android.app.Activity activity, String text) {
        RecyclerView list = MainScreens.find(activity.getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.cbCategory);
            if (box != null && text.contentEquals(box.getText())) {
                return box;
            }
        }
        return null;
    }

    /** Touches the row's check box, as a user's finger does. */
    private static void touch(android.app.Activity activity, String text) throws Exception {
        // Waits for the row before reading it, because row returns null until the list has laid
        // the row out.
        AppRunner.waitFor(text, 10000, () -> row(activity, text) != null);
        CheckBox box = row(activity, text);
        View itemView = (View) box.getParent();
        float x = box.getLeft() + box.getWidth() / 2f;
        float y = box.getTop() + box.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        itemView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        itemView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the preference's row in the settings list, as a user does. */
    static void tap(android.preference.PreferenceActivity activity, String key) throws Exception {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                AppRunner.waitFor("the tap", 2000, () -> true);
                return;
            }
        }
        throw new AssertionError("No preference " + key);
    }
}
