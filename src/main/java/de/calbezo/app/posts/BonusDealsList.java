/*
 * Shows the bonus deals page as a posts list with one extra help entry. A click on a post by a
 * logged-in user whose link is missing or is the login variant first loads the post's details and
 * updates the cache. Only then does the parent click handling run, and only if the list is still
 * attached. The extra entry uses its own view type, layout and holder, and its click posts a
 * SHOW_SCREEN event for the help screen. On wide screens, a grid uses two columns.
 */
package de.calbezo.app.posts;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import app.res.R;
import app.res.StringRes;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ToolbarActivity;
import app.res.values.IdRes;
import app.res.values.LayoutRes;

public class BonusDealsList extends PostsList {

    private static final int VIEW_TYPE_BONUS_HELP = -3;

    @Override
    protected void onItemClick(View v, int position) {
        // Stale clicks are ignored: with 3 items, position 3 fails the size check and nothing
        // happens.
        if (getHostActivity() != null && position >= 0 && getItems().size() > position) {
            Post p = getItems().get(position);
            final String earlyLink = p.getLink();
            // logged-in users need the full post before the bonus deal link can be opened
            if (AccountManager.isLoggedIn() && (earlyLink == null || earlyLink.contains("/bonus-deals/?login"))) {
                Action.LONG_CLICK.track("posts");
                p.loadDetails(new Callback<Post>(getHostActivity(), StringRes.app_error_post_unable_to_load) {
                    @Override
                    public void onRequestSuccess(Post post) {
                        // The cached post is updated with the loaded details before the parent
                        // click handling runs.
                        ContentCache.updatePost(p, post);
                        // The request finishes later. If the list was detached by then, the click
                        // is dropped.
                        if (isAttached()) BonusDealsList.super.onItemClick(v, position);
                    }
                });
                // Returning here keeps the parent click from running before the details arrive.
                return;
            }
            super.onItemClick(v, position);
        }
    }

    @Override
    protected int getLayoutRes(int viewType) {
        if (viewType == VIEW_TYPE_BONUS_HELP) {
            return LayoutRes.item_action_button;
        }
        return super.getLayoutRes(viewType);
    }

    @Override
    protected int getExtraItemCount() {
        return 1;
    }

    @Override
    protected int getSpanCount() {
        // In a grid on a wide screen the count is fixed at 2. Otherwise the parent's count
        // applies.
        if (isGridLayout() && isWideScreen()) {
            return 2;
        } else {
            return super.getSpanCount();
        }
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_BONUS_DEALS;
    }

    @Override
    protected ViewHolder createViewHolder(View v, int viewType) {
        if (viewType == VIEW_TYPE_BONUS_HELP) {
            return new BonusHelpHolder(v);
        }
        return super.createViewHolder(v, viewType);
    }

    private class BonusHelpHolder extends ItemHolder {

        private BonusHelpHolder(View v) {
            super(v);

            TextView actionButton = (TextView) v.findViewById(IdRes.bAction);
            actionButton.setText(StringRes.menu_action_bonus_deals_help);

            // Layouts without lActionParent put the listener on the button itself. When the parent
            // exists, it also gets the spoken description.
            View parent = v.findViewById(IdRes.lActionParent);
            if (parent != null) {
                parent.setOnClickListener(this);
                parent.setContentDescription(resolveString(StringRes.menu_action_bonus_deals_help));
            } else {
                actionButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // open the help screen from the center of the clicked view
            postEvent(AppEvent.SHOW_SCREEN, Screen.BONUS_DEALS_HELP.toIntent(
                    new Point(v.getLeft() + v.getWidth() / 2, 2 * ToolbarActivity.getToolbarHeight() - getRecyclerView().computeVerticalScrollOffset() + v.getHeight() / 2)
            ));
        }
    }
}
