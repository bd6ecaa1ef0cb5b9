/*
 * Feed screen pager with two pages, the feed and the feed filter, built on the deals pager's menu.
 * It hides the layout toggle on the filter page and clears push notifications when the view is
 * created and whenever the default page is selected. It also passes device updates on to the
 * filter page.
 */
package de.calbezo.app.posts;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.IScreen;

import app.res.R;

public class FeedPagerPosts extends DealsPagerPosts {
    @Override
    protected void addPages() {
        addPage(Screen.PAGE_FEED, "feed", Action.LIST_FEED);
        addPage(Screen.PAGE_FEED_FILTER, "feed_filter", Action.LIST_FEED_FILTER);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem toggleViewItem = menu.findItem(R.id.action_toggle_view);
        if (toggleViewItem != null) {
            IScreen key = getScreenAt(getCurrentItem());
            // The base class has already set up the toggle; it is then hidden only while the
            // filter page is current.
            if (key == Screen.PAGE_FEED_FILTER)
                toggleViewItem.setVisible(false);
        }
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        PushManager.cancelNotifications(getContext(), true);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Notifications are cancelled each time the default page comes into view, not only on
        // first creation.
        if (position == getDefaultPage())
            PushManager.cancelNotifications(getContext(), true);
    }

    @Override
    public Screen getScreen() {
        return Screen.FEED;
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent intent) {
        super.handleEvent(event, intent);
        switch (event) {
            case UPDATE_DEVICE:
                // After the base handling, a device update is also handed to the filter page;
                // other events get only the base handling.
                forwardEvent(getPage(Screen.PAGE_FEED_FILTER), event, intent);
                break;
        }
    }

    @Override
    public String getTitle() {
        return "Feed";
    }
}
