/*
 * Builds the Community pager and ties menu, drawer and details navigation to whichever tab is
 * current. addPages registers a consulting tab only for the DEAL_DOCTOR app, a chat tab only when
 * chat is enabled, and a comments tab in every case, so page indices shift with those two flags.
 * The current page decides the details screen, the tracked tab switch, the drawer highlight and
 * whether the consulting category filter shows in the options menu. refreshContent invalidates the
 * menu so that onCreateOptionsMenu runs again and redraws the filter count badge.
 */
package de.calbezo.app.community;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.main.CategoryPickerDialog;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.base.Action;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.PagerMaster;
import de.calbezo.core.ui.util.IconTinter;
import de.calbezo.core.ui.view.BadgeDrawable;

import app.res.R.drawable;
import app.res.R.id;
import app.res.R.menu;
import app.res.StringRes;

import java.util.List;
import app.res.R.string;

public class CommunityPage extends PagerMaster {

    @Override
    public Screen getScreen() {
        return Screen.COMMUNITY;
    }

    @Override
    protected int getMenuResId() {
        // The community menu carries the category filter item; other apps use the parent's menu.
        return App.is(App.DEAL_DOCTOR) ? menu.community : super.getMenuResId();
    }

    @Override
    protected void addPages() {
        if (App.is(App.DEAL_DOCTOR)) {
            // Added first, so it is index 0 whenever it exists.
            addPage(Screen.PAGE_CONSULTING, "consulting", Action.LIST_CONSULTING);
        }

        if (App.isChatEnabled()) addPage(Screen.PAGE_SOCKET_CHAT, "chat", Action.LIST_CHAT);

        addPage(Screen.PAGE_COMMENTS, "comments", Action.LIST_COMMENTS);
    }

    @Override
    protected int getDefaultPage() {
        // With DEAL_DOCTOR and chat both on, the pages are consulting (0), chat (1) and comments
        // (2), so index 1 opens chat. If either flag is off, index 0 is the default.
        if (!App.isChatEnabled() || !App.is(App.DEAL_DOCTOR)) return 0;
        return 1;
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    @Override
    public Screen getDetailsScreen() {
        // Rows on the chat tab open a user profile; rows on every other tab open a post.
        return getPageScreen(getCurrentPage()) == Screen.PAGE_SOCKET_CHAT ? Screen.PROFILE : Screen.POST_DETAILS;
    }

    @Override
    public String getTitle() {
        return "Community";
    }

    @Override
    protected boolean isActionEnabled() {
        // Consulting keeps the action enabled even when the default rule would turn it off.
        return isDefaultActionEnabled() || isConsultingSelected();
    }

    @Override
    public void onPageSelected(int position) {
        boolean isConsulting = getPageScreen(position) == Screen.PAGE_CONSULTING;
        if (isConsulting) Action.NAVIGATETO_CONSULTING_VIA_TAB.track();
        super.onPageSelected(position);
        // update drawer item
        DrawerItem item = isConsulting ? DrawerItem.CONSULTING : DrawerItem.COMMUNITY;
        // Keeps the drawer's checked item in step with the tab: the consulting tab checks
        // CONSULTING, any other tab checks COMMUNITY.
        sendEvent(AppEvent.CHECK_DRAWER_ITEM, item.toIntent());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (App.is(App.DEAL_DOCTOR)) {
            MenuItem item = menu.findItem(id.action_filter_categories);
            // The item exists only in the community menu, so a null means there is nothing to
            // configure.
            if (item != null) {
                item.setTitle(string.filter_categories);
                IconTinter.tintMenuItem(item, getIconTint());
                // The filter applies to the consulting tab only; on other tabs the item is hidden.
                boolean visible = getPageScreen(getCurrentPage()) == Screen.PAGE_CONSULTING;
                item.setVisible(visible);
                // Filters stored under "consulting". Their count becomes the badge text, so three
                // excluded categories show "3".
                List<String> excludedCategories = DeviceDao.getCategoryFilters("consulting");
                if (visible && !excludedCategories.isEmpty()) {
                    // The count icon is set first because updateFilterBadge casts the item's icon
                    // to a LayerDrawable.
                    item.setIcon(drawable.ic_filter_count_24dp);
                    updateFilterBadge(getActivity(), item, String.valueOf(excludedCategories.size()));
                } else {
                    item.setIcon(drawable.ic_filter_outline_24dp);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == id.action_filter_categories &&
                getPageScreen(getCurrentPage()) == Screen.PAGE_CONSULTING) {
            // The picker works on the "beratungscat" category type, the same type ConsultingPage
            // lists by.
            getNavigator().showDialog(CategoryPickerDialog.newInstance("beratungscat"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        // CategoryPickerDialog's OK refreshes the page; the menu is rebuilt for the filter badge.
        if (getActivity() != null) getActivity().invalidateOptionsMenu();
    }

    /**
     * Puts a count badge into the layered filter icon. It reuses the looked-up layer if that layer
     * already holds a BadgeDrawable and otherwise creates one. It then sets the text and installs
     * the badge into the ic_group_count layer. The item's icon must be a LayerDrawable, which the
     * caller ensures by setting ic_filter_count_24dp just before the call.
     */
    private void updateFilterBadge(Context context, MenuItem item, String text) {
        LayerDrawable icon = (LayerDrawable) item.getIcon();
        Drawable drawable = icon.findDrawableByLayerId(id.action_filter_categories);
        BadgeDrawable badge;
        if (drawable instanceof BadgeDrawable) {
            badge = (BadgeDrawable) drawable;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setText(text);
        icon.mutate(); // make changes to this instance only
        icon.setDrawableByLayerId(id.ic_group_count, badge);
    }

    /**
     * The same check that onCreateOptionsMenu and onOptionsItemSelected make inline.
     */
    public boolean isConsultingSelected() {
        return getPageScreen(getCurrentPage()) == Screen.PAGE_CONSULTING;
    }
}
