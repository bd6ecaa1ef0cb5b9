/*
 * Checks the community page reached through the drawer, driving the main activity under
 * Robolectric against a stub server that starts before each test and shuts down after it. Each
 * test launches the activity and opens the page with openCommunity, which waits until the current
 * screen becomes a CommunityPage. The tests then work on the tab strip or on the comments tab. The
 * comments tests select the third tab before reading its view, compare its rows with the server's
 * data, and inspect the Intent that a click or long click asked the activity to start instead of
 * following a real switch of activities.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.AppRunner;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/** The community page from the drawer: its tabs, the latest comments and a commenter's profile. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPageTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for every test; tearDown shuts it down again, so no server outlives its
        // test.
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The drawer switch is not immediate, so this waits up to five seconds for the page; the cast
     * below relies on that wait having succeeded.
     */
    private static CommunityPage openCommunity(MainActivity activity) throws Exception {
        CommunityFlow.openDrawerItem(activity, DrawerItem.COMMUNITY);
        AppRunner.waitFor("the community page", 5000, () -> activity.getCurrentScreen() instanceof CommunityPage);
        return (CommunityPage) activity.getCurrentScreen();
    }

    @Test
    public void theCommunityPageShowsItsTabs() throws Exception {
        MainActivity activity = CommunityFlow.launch();
        CommunityPage page = openCommunity(activity);

        TabLayout tabs = page.getView().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(CommunityFlow.string(StringRes.page_title_consulting), tabs.getTabAt(0).getText().toString());
        assertEquals(CommunityFlow.string(StringRes.page_title_chat), tabs.getTabAt(1).getText().toString());
        assertEquals(CommunityFlow.string(StringRes.page_title_comments), tabs.getTabAt(2).getText().toString());
        // The tabs are ordered consulting, chat, comments, yet the page starts on the middle one;
        // getPageScreen maps the selected index back to its Screen.
        assertEquals("the chat opens first", Screen.PAGE_SOCKET_CHAT, page.getPageScreen(page.getCurrentPage()));
        // Opening the page through the drawer also marks its drawer entry as the selected one.
        assertEquals(DrawerItem.COMMUNITY, activity.getSelectedDrawerItem());
    }

    @Test
    public void theLatestCommentsListShowsEachCommentWithItsPost() throws Exception {
        MainActivity activity = CommunityFlow.launch();
        CommunityPage page = openCommunity(activity);
        // Index 2 is the comments tab, as the tab-order test above checks.
        tabs(page).getTabAt(2).select();
        View comments = page.getPage(Screen.PAGE_COMMENTS).getView();
        // Waits for the newest comment's text, because the list fills only after the tab is
        // selected and its data has arrived.
        AppRunner.waitFor("the comments", 10000, () -> CommunityFlow.shows(comments, "Gibt es den auch in Weiß?"));

        assertTrue(CommunityFlow.shows(comments, "Super Preis, habe sofort bestellt!"));
        assertTrue(CommunityFlow.shows(comments, "Kaffeevollautomat mit Milchsystem"));
        RecyclerView list = CommunityFlow.list(comments);
        // The adapter holds four comments even if not all rows are laid out; scrolling to position
        // 3 brings the oldest into view before its texts are checked.
        assertEquals(4, list.getAdapter().getItemCount());
        list.scrollToPosition(3);
        AppRunner.waitFor("the oldest", 5000, () -> CommunityFlow.shows(comments, "Schau dir Router mit Wi-Fi 6 an."));
        assertTrue(CommunityFlow.shows(comments, "Welcher Router für 100 Mbit?"));
        assertTrue(CommunityFlow.shows(comments, "anna"));


        // a tap opens the post
        list.scrollToPosition(0);
        // Checks child 0 rather than the whole list, because the click below goes to child 0 and
        // must land on the newest comment's row.
        AppRunner.waitFor("the newest", 5000, () -> CommunityFlow.shows(list.getChildAt(0), "Gibt es den auch in Weiß?"));
        list.getChildAt(0).performClick();
        // Robolectric records the started activity instead of showing it, so the test reads the
        // intent it was given.
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PortraitPostDetailActivity.class.getName(), post.getComponent().getClassName());
        // The intent carries the commented post's id under the "item" extra; 101 is the post that
        // the comment tests in PostCommentsTest seed their comments on.
        assertEquals(101L, post.getLongExtra("item", 0));
    }

    @Test
    public void aCommentersProfileOpens() throws Exception {
        MainActivity activity = CommunityFlow.launch();
        CommunityPage page = openCommunity(activity);
        tabs(page).getTabAt(2).select();
        View comments = page.getPage(Screen.PAGE_COMMENTS).getView();
        AppRunner.waitFor("the comments", 10000, () -> CommunityFlow.shows(comments, "Super Preis, habe sofort bestellt!"));
        RecyclerView list = CommunityFlow.list(comments);
        // Only laid-out children are searched, so the comment must be on screen; if several rows
        // matched, the last one would be kept.
        View annasRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.texts(list.getChildAt(i)).contains("Super Preis, habe sofort bestellt!")) {
                annasRow = list.getChildAt(i);
            }
        }
        // A long click on the row, not a plain click, is what opens the commenter's profile.
        annasRow.performLongClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent is fed into a freshly built ProfileActivity, because Robolectric
        // does not start it by itself.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, started).setup().get();
        WebView web = profile.findViewById(R.id.wvContent);
        ShadowWebView shadow = shadowOf(web);
        // The web view gets its URL some time after setup, so the test waits for any URL before
        // comparing it with the server's address for user 1's profile.
        AppRunner.waitFor("the profile", 10000, () -> shadow.getLastLoadedUrl() != null);
        assertEquals(server.url("/users/1/profile"), shadow.getLastLoadedUrl());
    }

    private static TabLayout tabs(CommunityPage page) {
        return page.getView().findViewById(R.id.tabs);
    }
}
