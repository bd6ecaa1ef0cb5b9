/*
 * Base pager for the deal screens: it adds a layout toggle and a category filter to the options
 * menu, and rebuilds the screen when the layout setting changes. onCreateOptionsMenu reads the
 * layout preference and the category filters stored through DeviceDao for the page being shown.
 * onOptionsItemSelected either writes that preference or opens the category picker. A toggle and a
 * resume with a changed setting both end in showAgain, which restarts the screen at the current
 * page. refreshContent invalidates the menu so the filter badge is recomputed from the stored
 * filters, and swiping between pages is turned off.
 */
package de.calbezo.app.posts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.calbezo.app.base.Screen;
import de.calbezo.app.main.CategoryPickerDialog;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.fragment.PagerMaster;
import de.calbezo.core.ui.util.IconTinter;
import de.calbezo.core.ui.view.BadgeDrawable;

import app.res.R;

import java.util.List;
import app.res.StringRes;

public abstract class DealsPagerPosts extends PagerMaster {
    /** The list layout the pages were built with. */
    private final boolean gridLayout = Preferences.isGridLayout();

    @Override
    protected int getMenuResId() {
        return R.menu.deals;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The toggle is set up in every flavour outside the three listed. Among those three, only
        // the flavour tested on the second line sets it up, and only when isViewToggleEnabled
        // holds; the other two skip this block.
        if (App.isNot(App.MONSTER_DEALZ, App.DEAL_DOCTOR, App.CHINA_GADGETS) ||
                (App.is(App.MONSTER_DEALZ) && isViewToggleEnabled())) {
            boolean basicGridLayout = Preferences.isGridLayout();
            MenuItem item = menu.findItem(R.id.action_toggle_view);
            if (item != null) {
                // Title and icon name the layout a tap would switch to, so with grid on, the item
                // offers the list view.
                item.setTitle(basicGridLayout ? R.string.menu_action_list_view : R.string.menu_action_grid_view);
                item.setIcon(basicGridLayout ? R.drawable.ic_view_list_24dp : R.drawable.ic_view_module_24dp);
                IconTinter.tintMenuItem(item, getIconTint());
            }
        }

        if (App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ)) {
            // The filter item's visibility and badge both depend on the page shown in the pager at
            // this moment.
            Screen key = (Screen) getScreenAt(getCurrentItem());

            MenuItem item = menu.findItem(R.id.action_filter_categories);
            if (item != null) {
                item.setTitle(R.string.filter_categories);
                IconTinter.tintMenuItem(item, getIconTint());
                // Pages that show the filter: for the flavour tested first, categorized deals,
                // user deals and consulting; for the second, the first two of these; for the
                // third, only categorized deals.
                item.setVisible(
                        App.is(App.DEAL_DOCTOR)
                                ? key == Screen.PAGE_CATEGORIZED_DEALS || key == Screen.PAGE_USER_DEALS || key == Screen.PAGE_CONSULTING :
                                App.is(App.MONSTER_DEALZ)
                                        ? key == Screen.PAGE_CATEGORIZED_DEALS || key == Screen.PAGE_USER_DEALS :
                                        App.is(App.CHINA_GADGETS) && key == Screen.PAGE_CATEGORIZED_DEALS);

                // Maps the page to the taxonomy name its filters are stored under. Any other page
                // leaves type null, and the icon is left as the menu resource set it.
                String type = null;
                if (key == Screen.PAGE_USER_DEALS)
                    type = "user_deals";
                else if (key == Screen.PAGE_CONSULTING)
                    type = "consulting";
                else if (key == Screen.PAGE_CATEGORIZED_DEALS)
                    type = "deals";
                if (type != null) {
                    List<String> categories = DeviceDao.getCategoryFilters(type);
                    // With no filter the plain outline icon is used. With, say, three filtered
                    // categories, the count icon is set and gets a badge reading 3.
                    if (categories.isEmpty())
                        item.setIcon(R.drawable.ic_filter_outline_24dp);
                    else {
                        item.setIcon(R.drawable.ic_filter_count_24dp);
                        setBadgeCount(getContext(), item, String.valueOf(categories.size()));
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_toggle_view) {
            // Flips the stored setting, records the new value as a user property and rebuilds the
            // screen so the pages are built with it.
            boolean basicGridLayout = !Preferences.isGridLayout();
            Preferences.putBoolean(R.string.key_basic_grid, basicGridLayout);
            Action.setUserProperty("settings_list_layout", basicGridLayout ? "grid" : "list");
            showAgain();
        }
        if (item.getItemId() == R.id.action_filter_categories) {
            // the categories of the shown page's taxonomy; OK refreshes the page (REFRESH_PAGE)
            Screen current = (Screen) getScreenAt(getCurrentItem());
            // Every page other than user deals and consulting falls back to the deals taxonomy.
            getNavigator().showDialog(CategoryPickerDialog.newInstance(DeviceDao.categoryTypeFor(
                    current == Screen.PAGE_USER_DEALS ? "user_deals" : current == Screen.PAGE_CONSULTING ? "consulting" : "deals")));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Builds the screen anew at the shown page, so that its lists take the list layout setting. */
    private void showAgain() {
        // The restart intent carries the current page's ordinal under item, so the rebuilt pager
        // can open on the same page.
        Intent intent = getScreen().toIntent();
        Screen current = (Screen) getScreenAt(getCurrentItem());
        if (current != null)
            intent.putExtra("item", current.ordinal());
        getBaseActivity().showScreen(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // the list layout changed elsewhere, e.g. in the settings; rebuilt after this resume,
        // which runs inside the fragment manager's own transaction
        if (gridLayout != Preferences.isGridLayout()) {
            getView().post(this::showAgain);
        }
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        // the filter's badge counts the categories taken out of the page
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public Screen getDetailsScreen() {
        return Screen.POST_DETAILS;
    }

    private void setBadgeCount(Context context, MenuItem item, String count) {
        // Relies on the count icon set just before being a LayerDrawable that has an
        // ic_group_count layer.
        LayerDrawable icon = (LayerDrawable) item.getIcon();

        Drawable badge;

        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_group_count);

        // A BadgeDrawable already in that layer is reused, so reopening the menu only updates its
        // text.
        if (reuse instanceof BadgeDrawable)
            badge = reuse;
        else
            badge = new BadgeDrawable(context);

        ((BadgeDrawable) badge).setText(count);

        // mutate keeps the layer change from reaching other drawables that share the same
        // resource's constant state.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }
}
