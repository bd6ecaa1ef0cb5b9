/*
 * Tests the feed tab and its filter under Robolectric, with PlatformJobScheduler shadowed.
 * openFilter launches the app, hands PushReceiverService a token, waits for the device to register
 * and opens the filter from the drawer. Each change made through check, toggle or the keyword
 * button then waits in saved() until the filter's private saving flag clears and a new feed
 * request appears in the server's log. The tests read the device record the server keeps, the
 * titles the feed lists, and which pushes the server addresses to the device's token.
 */
package de.calbezo.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.app.base.BottomTab;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.MainScreens;
import de.calbezo.app.posts.FeedFilter;
import de.calbezo.app.posts.FeedPagerPosts;
import de.calbezo.app.posts.FeedPostsList;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.push.PlatformJobScheduler;
import de.calbezo.core.api.push.PushReceiverService;
import de.calbezo.core.api.push.PushTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The personal feed: the posts of the device's categories and keywords, chosen in the feed filter,
 * which also chooses the pushes the push server sends the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformJobScheduler.class)
public class FeedTest {

    /**
     * Titles from the server's data, used to tell which posts the feed lists.
     */
    private static final String AUDIO_DEAL = "Bluetooth-Kopfhörer mit Geräuschunterdrückung";
    private static final String TOP_DEAL = "Top-Deal: Tablet 10 Zoll";
    private static final String COFFEE_DEAL = "Bio-Kaffeebohnen 1 kg im Angebot";

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // Logged out, so the feed is requested as user 0, which feedRequests counts.
        AccountManager.setSession(null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Starts the app, which gets its push token and registers, and opens the feed filter from the drawer. */
    private FeedFilter openFilter() throws Exception {
        activity = MainScreens.launch();
        // Calls onNewToken directly on a created service, so the device registers with
        // "feed-token", the key the sendPush answers are read by.
        Robolectric.buildService(PushReceiverService.class).create().get().onNewToken("feed-token");
        AppRunner.waitFor("the device registered", 10000, DeviceDao::isRegistered);
        MainScreens.openTab(activity, BottomTab.FEED);
        MainScreens.tapDrawer(activity, DrawerItem.PUSH_SETTINGS);
        FeedFilter filter = MainScreens.waitFor(activity, FeedFilter.class);
        // The categories come from the server, so the filter's list is polled until it has rows.
        AppRunner.waitFor("the categories", 10000, () -> categories(filter).getChildCount() > 0);
        return filter;
    }

    private static LinearLayout categories(FeedFilter filter) {
        return filter.getView().findViewById(R.id.llCategories);
    }

    private void check(FeedFilter filter, String category) throws Exception {
        LinearLayout list = categories(filter);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            // contentEquals compares with the checkbox's CharSequence text without converting it.
            if (category.contentEquals(box.getText())) {
                // Counted before the click so saved waits for a feed request made after it.
                int before = feedRequests();
                box.performClick();
                saved(filter, before);
                return;
            }
        }
        // Reached only if no checkbox has that text.
        throw new AssertionError("No category " + category);
    }

    private void toggle(FeedFilter filter, int switchId) throws Exception {
        int before = feedRequests();
        filter.getView().findViewById(switchId).performClick();
        saved(filter, before);
    }

    /**
     * Waits until the server took the device update the filter sent and the filter, taking its
     * answer, reloaded the feed beside it (until then the filter refuses further changes).
     */
    private void saved(FeedFilter filter, int feedRequestsBefore) throws Exception {
        // Reads the filter's private "saving" field by reflection; renaming that field makes this
        // throw NoSuchFieldException.
        java.lang.reflect.Field saving = FeedFilter.class.getDeclaredField("saving");
        saving.setAccessible(true);
        // Both must hold: the save has finished and at least one new feed request arrived; with 2
        // requests before, it waits until there are 3.
        AppRunner.waitFor("the device update", 10000,
                () -> !saving.getBoolean(filter) && feedRequests() > feedRequestsBefore);
    }

    private int feedRequests() {
        int count = 0;
        for (String request : server.requests()) {
            // Prefix match, so requests with any query string are counted.
            if (request.startsWith("GET /users/0/feed")) {
                count++;
            }
        }
        return count;
    }

    /** Swipes back to the feed and gives the titles it lists once loaded. */
    private List<String> feed() throws Exception {
        FeedPagerPosts pager = MainScreens.find(activity, FeedPagerPosts.class);
        // The feed is the pager's first page, opened without animation since the filter is on
        // another page.
        MainScreens.find(pager.getView(), ViewPager.class).setCurrentItem(0, false);
        FeedPostsList list = MainScreens.waitFor(activity, FeedPostsList.class);
        AppRunner.waitFor("the feed loaded", 10000, list::isReady);
        List<String> titles = new java.util.ArrayList<>();
        for (de.calbezo.core.api.model.Post post : list.getItems()) {
            titles.add(post.getTitle());
        }
        return titles;
    }

    @Test
    public void theEmptyFeedLeadsIntoTheFilter() throws Exception {
        activity = MainScreens.launch();
        MainScreens.openTab(activity, BottomTab.FEED);
        FeedPostsList list = MainScreens.waitFor(activity, FeedPostsList.class);
        String empty = activity.getString(R.string.empty_feed);
        AppRunner.waitFor("the empty row", 10000, () -> AppRunner.texts(list.getRecyclerView()).contains(empty));

        // Child 0 is the empty-feed row, whose action button opens the filter.
        list.getRecyclerView().getChildAt(0).findViewById(R.id.bAction).performClick();
        MainScreens.waitFor(activity, FeedFilter.class);
    }

    @Test
    public void theFeedListsThePostsOfTheChosenCategoriesAndKeywords() throws Exception {
        FeedFilter filter = openFilter();
        toggle(filter, R.id.swCategories);
        check(filter, "Audio");
        toggle(filter, R.id.swKeywords);
        ((EditText) filter.getView().findViewById(R.id.etKeyword)).setText("Kaffeebohnen");
        // The keyword button is not a switch, so the count before its click is taken here instead
        // of through toggle.
        int before = feedRequests();
        filter.getView().findViewById(R.id.bAddKeyword).performClick();
        saved(filter, before);

        JsonObject device = server.devices().get(DeviceDao.getDeviceId());
        // The device now follows just the one checked category, sent as a term with the category
        // taxonomy.
        assertEquals("[{\"id\":14,\"taxonomy\":\"category\"}]", device.get("terms").toString());
        assertEquals("Kaffeebohnen", device.getAsJsonArray("keywords").get(0).getAsJsonObject().get("keyword").getAsString());

        List<String> titles = feed();
        assertTrue(titles.toString(), titles.contains(AUDIO_DEAL));
        assertTrue(titles.toString(), titles.contains(COFFEE_DEAL));
        // Editors' choice was never touched, so its default being on brings in the top deal.
        assertTrue("editors' choice is on by default: " + titles, titles.contains(TOP_DEAL));
        // A post outside the chosen category and keyword must not be listed.
        assertFalse(titles.toString(), titles.contains("Kaffeevollautomat mit Milchsystem"));
    }

    @Test
    public void theFeedFilterChangesTheFeed() throws Exception {
        FeedFilter filter = openFilter();
        toggle(filter, R.id.swCategories);
        check(filter, "Audio");
        assertTrue(feed().contains(AUDIO_DEAL));

        // The filter is reopened because feed() swiped away from it.
        MainScreens.tapDrawer(activity, DrawerItem.PUSH_SETTINGS);
        filter = MainScreens.waitFor(activity, FeedFilter.class);
        toggle(filter, R.id.swEditorsChoice);
        // Clicking the already checked category unchecks it.
        check(filter, "Audio");
        List<String> titles = feed();
        assertFalse(titles.toString(), titles.contains(AUDIO_DEAL));
        assertFalse(titles.toString(), titles.contains(TOP_DEAL));
    }

    @Test
    public void aFilteredCategoryStopsItsPushes() throws Exception {
        FeedFilter filter = openFilter();
        toggle(filter, R.id.swCategories);
        check(filter, "Audio");
        toggle(filter, R.id.swEditorsChoice);

        // sendPush maps each token the server would push to onto its payload; a missing token
        // means the device was left out.
        Map<String, String> push = server.sendPush(102, "Kopfhörer zum Bestpreis").get("feed-token");
        assertNotNull("a post of a followed category", push);
        // Delivers the payload to the app's push handling, which must post a notification.
        PushTest.push(push);
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertFalse("shown", org.robolectric.Shadows.shadowOf(manager).getAllNotifications().isEmpty());
        assertNull("another category", server.sendPush(101, "Kaffee-Deal").get("feed-token"));
        // Turned off by the toggle in this test, so the top deal is not pushed.
        assertNull("editors' choice is off", server.sendPush(104, "Tablet").get("feed-token"));

        // Unchecking the only followed category stops its pushes as well.
        check(filter, "Audio");
        assertNull("the category filtered out", server.sendPush(102, "Kopfhörer").get("feed-token"));
    }
}
