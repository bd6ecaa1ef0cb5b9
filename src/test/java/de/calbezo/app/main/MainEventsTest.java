/*
 * Checks rules the main activity depends on, under Robolectric against the stub server, with setUp
 * and tearDown as in DrawerTest. App events posted while the activity is paused wait until it
 * resumes. The action button pushes a submission screen onto the navigator's back stack until back
 * is pressed. A pushed-posts update sets a badge on the bottom bar's feed tab. Tapping a list row
 * starts a details activity whose pager pages through that same list.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.app.base.Screen;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.posts.PostsList;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.DetailPager;
import de.calbezo.core.ui.fragment.PagerMaster;
import de.calbezo.core.ui.fragment.ScreenFragment;

import stubserver.StubServer;

/** The base rules the main screen rests on: event delivery and opening a list's details. */
@RunWith(RobolectricTestRunner.class)
public class MainEventsTest {

    private StubServer server;
    private ActivityController<Activity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        controller = MainFlow.launch();
        activity = (MainActivity) controller.get();
    }

    @After
    public void tearDown() throws Exception {
        MainFlow.finish(controller);
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void anEventForAPausedActivityArrivesWhenItResumes() throws Exception {
        // Held from before the pause so the same pager can be checked after the event and after
        // resuming.
        PagerMaster deals = MainFlow.pager(activity);
        controller.pause();
        // The event targets active activities; while paused, the pager must stay on page 0.
        AppEvent.SHOW_PAGE.postToActiveActivities(null, Screen.PAGE_USER_DEALS.toIntent());
        AppRunner.waitFor("the event to be posted", 1000, () -> true);
        assertEquals("a paused activity keeps the event", 0, deals.getCurrentPage());

        // Resuming delivers the held event, which moves the deals pager to the user deals page.
        controller.resume();
        AppRunner.waitFor("the user deals page", 5000, () -> deals.getPageScreen(deals.getCurrentPage()) == Screen.PAGE_USER_DEALS);
        MainFlow.waitForList(activity, Screen.PAGE_USER_DEALS);
    }

    @Test
    public void theActionButtonPushesTheSubmissionOverTheDealsUntilBack() throws Exception {
        ScreenFragment deals = activity.getMainScreen();
        View button = activity.findViewById(R.id.actionButton);
        AppRunner.waitFor("the action button", 5000, () -> button.getVisibility() == View.VISIBLE); // it slides in
        button.performClick();
        AppRunner.waitFor("the submission", 5000, () -> activity.getCurrentScreen() != null
                && activity.getCurrentScreen().getScreen() == Screen.SUBMIT_DEAL);
        // The submission is pushed on the navigator rather than set as main screen: one back stack
        // entry, and the action button is hidden on it.
        assertSame("the deals stay the main screen", deals, activity.getMainScreen());
        assertEquals(1, activity.getNavigator().getBackStackCount());
        assertFalse(activity.getCurrentScreen().isActionButtonVisible());

        // Back pops the submission instead of finishing the activity; the wait needs the deals
        // pager on top again with its categorized deals page showing.
        activity.onBackPressed();
        AppRunner.waitFor("the deals", 10000, () -> activity.getCurrentScreen() == deals
                && MainFlow.shows(MainFlow.page(activity, Screen.PAGE_CATEGORIZED_DEALS)));
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.getNavigator().getBackStackCount());
    }

    @Test
    public void pushedPostsShowAsTheFeedTabsBadgeUntilTheFeedOpens() throws Exception {
        AHBottomNavigation bar = activity.findViewById(R.id.bottomNavigation);
        // Position 3 of the bottom bar is the feed tab, as the later click that opens Screen.FEED
        // shows.
        View feedTab = bar.getViewAtPosition(3);
        assertFalse(AppRunner.texts(feedTab).contains("2"));

        // Two pushed posts followed by the update event, so the badge on the feed tab should read
        // 2.
        ContentCache.addPushNewPost(101, "Kaffeevollautomat mit Milchsystem");
        ContentCache.addPushNewPost(102, "Bluetooth-Kopfhörer mit Geräuschunterdrückung");
        AppEvent.PUSHED_POSTS_UPDATED.postToActiveActivities(null, new Intent().putExtra("item", 102L));
        AppRunner.waitFor("the badge", 5000, () -> AppRunner.texts(bar.getViewAtPosition(3)).contains("2"));

        // Opening the feed clears the badge; the wait needs both the feed as main screen and the 2
        // gone.
        bar.getViewAtPosition(3).performClick();
        AppRunner.waitFor("the feed without a badge", 10000, () -> activity.getMainScreen().getScreen() == Screen.FEED
                && !AppRunner.texts(bar.getViewAtPosition(3)).contains("2"));
    }

    @Test
    public void tappingADealOpensItsDetailsWhichPageThroughTheList() throws Exception {
        PostsList deals = MainFlow.page(activity, Screen.PAGE_CATEGORIZED_DEALS);
        RecyclerView list = deals.getRecyclerView();
        // Item index 1 is mapped to its adapter position first, since the adapter's rows need not
        // line up with getItems().
        int position = deals.toAdapterPosition(1);
        long id = deals.getItems().get(1).getId();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();

        // Other intents, such as the onboarding, may be queued first; they are dropped until the
        // portrait details intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && !PortraitPostDetailActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue("the details were started", started != null);
        assertEquals(id, started.getLongExtra("item", 0));
        // The details get the post id in item and the list's type, deals, in text.
        assertEquals("deals", started.getStringExtra("text"));

        PortraitPostDetailActivity details = Robolectric.buildActivity(PortraitPostDetailActivity.class, started).setup().get();
        try {
            AppRunner.waitFor("the detail pager", 10000, () -> details.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DetailPager
                    && ((DetailPager<?>) details.getSupportFragmentManager().findFragmentById(R.id.container)).getCurrentPostId() == id);
            DetailPager<?> pager = (DetailPager<?>) details.getSupportFragmentManager().findFragmentById(R.id.container);
            // The detail pager holds as many posts as the list, which lets it page through them.
            assertEquals(deals.getItems().size(), pager.getItems().size());
            // swiping to the next page shows the next deal of the list
            pager.getViewPager().setCurrentItem(pager.getViewPager().getCurrentItem() + 1, false);
            // Item 2 is the one after the tapped item 1, so one swipe must show it.
            long next = deals.getItems().get(2).getId();
            AppRunner.waitFor("the next deal", 5000, () -> pager.getCurrentPostId() == next);
            assertSame(details, pager.getActivity());
        } finally {
            // Finished in every case so the details activity does not outlive the test.
            details.finish();
        }
    }
}
