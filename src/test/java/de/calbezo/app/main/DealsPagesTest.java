/*
 * Checks the deals pager of the main screen under Robolectric against a fresh stub server. It
 * covers the pager's page order and the posts on each page, the category row at the top of the
 * categorized list with its choice dialog, and the category filter menu with its counting badge.
 * showPage selects the tab whose screen matches and waits for that list to load. Both the category
 * choice and the filter leave state behind, in preferences and in the device's filter list, and
 * the tests read that state back.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.AppRunner;
import de.calbezo.app.base.Screen;
import de.calbezo.app.posts.PostsList;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.fragment.PagerMaster;
import de.calbezo.core.ui.view.BadgeDrawable;

import stubserver.StubServer;

/** The pages of the deals screen of DEAL_DOCTOR, its category choice and its category filter. */
@RunWith(RobolectricTestRunner.class)
public class DealsPagesTest {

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
        // The server is null if setUp failed before starting it; shutdown is then skipped.
        if (server != null) {
            server.shutdown();
        }
    }

    private PostsList showPage(Screen screen) throws Exception {
        PagerMaster pager = MainFlow.pager(activity);
        TabLayout tabs = pager.getView().findViewById(R.id.tabs);
        // The tab index is found by matching the pager's screens rather than fixed; when no tab
        // matches, the current tab stays selected.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (pager.getPageScreen(i) == screen) {
                tabs.getTabAt(i).select();
            }
        }
        // The list is returned only after it has loaded.
        MainFlow.waitForList(activity, screen);
        return MainFlow.page(activity, screen);
    }

    @Test
    public void eachPageListsTheServersPostsOfItsKind() throws Exception {
        // (the favourites page is a list of its own, tested with the post lists)
        PagerMaster pager = MainFlow.pager(activity);
        // The pager has five pages in a fixed order, with favourites second.
        assertEquals(Arrays.asList(Screen.PAGE_CATEGORIZED_DEALS, Screen.PAGE_FAVORITES, Screen.PAGE_USER_DEALS,
                Screen.PAGE_BONUS_DEALS, Screen.PAGE_FREE_DEALS), Arrays.asList(pager.getPageScreen(0), pager.getPageScreen(1),
                pager.getPageScreen(2), pager.getPageScreen(3), pager.getPageScreen(4)));

        // Each kind of page shows only the one stub post of its own kind.
        assertEquals(Collections.singletonList("Bio-Kaffeebohnen 1 kg im Angebot"), MainFlow.titles(showPage(Screen.PAGE_USER_DEALS)));
        assertEquals(Collections.singletonList("50 Euro Bonus beim Girokonto"), MainFlow.titles(showPage(Screen.PAGE_BONUS_DEALS)));
        assertEquals(Collections.singletonList("Gratis-Probe Babycreme"), MainFlow.titles(showPage(Screen.PAGE_FREE_DEALS)));
    }

    @Test
    public void choosingACategoryShowsItsDealsUntilAllAreChosenAgain() throws Exception {
        PostsList deals = MainFlow.page(activity, Screen.PAGE_CATEGORIZED_DEALS);
        // the row above the deals names the shown category
        AppRunner.waitFor("the category row", 5000, () -> deals.getRecyclerView().findViewHolderForAdapterPosition(0) != null);
        // Position 0 is the category row rather than a deal; with no category chosen it reads "All
        // deals".
        assertEquals(Collections.singletonList("All deals"),
                AppRunner.texts(deals.getRecyclerView().findViewHolderForAdapterPosition(0).itemView));
        // A tap on the row opens the category choice as an alert dialog with a list.
        deals.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        ListView labels = choice.getListView();
        // Stays -1 unless a label reads "Elektronik"; if several match, the last one wins.
        int electronics = -1;
        for (int i = 0; i < labels.getAdapter().getCount(); i++) {
            if ("Elektronik".equals(String.valueOf(labels.getAdapter().getItem(i)))) {
                electronics = i;
            }
        }
        labels.performItemClick(null, electronics, electronics);

        // The old list stays until the new one arrives, so the wait ends only when posts are shown
        // and the coffee machine from the other category is gone.
        AppRunner.waitFor("the deals of the category", 20000, () -> !deals.getItems().isEmpty() && !MainFlow.titles(deals).contains("Kaffeevollautomat mit Milchsystem"));
        assertEquals(Collections.singletonList("Bluetooth-Kopfhörer mit Geräuschunterdrückung"), MainFlow.titles(deals));
        // The chosen category's id, 12 on this server, is stored in preferences.
        assertEquals(12L, Preferences.getLong(StringRes.key_deals_category, 0L));
        AppRunner.waitFor("the category row's name", 5000, () -> AppRunner.texts(deals.getRecyclerView()).contains("Elektronik"));

        deals.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the dialog is the all-deals choice; the full first page of 15 posts comes
        // back, and the stored category returns to 0.
        AppRunner.waitFor("all deals again", 20000, () -> deals.getItems().size() == 15);
        assertEquals(0L, Preferences.getLong(StringRes.key_deals_category, 0L));
    }

    @Test
    public void theCategoryFilterTakesCategoriesOutAndCountsThemOnItsIcon() throws Exception {
        PostsList deals = MainFlow.page(activity, Screen.PAGE_CATEGORIZED_DEALS);
        assertTrue(MainFlow.titles(deals).contains("Kaffeevollautomat mit Milchsystem"));
        // Without a filter, the menu icon is a plain drawable rather than a layered one with a
        // badge.
        assertFalse(MainFlow.menuItem(activity, R.id.action_filter_categories).getIcon() instanceof LayerDrawable);

        MainFlow.tapMenuItem(activity, R.id.action_filter_categories);
        // The picker is found among the activity's fragments; if several are present, the last one
        // wins.
        CategoryPickerDialog picker = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryPickerDialog) {
                picker = (CategoryPickerDialog) f;
            }
        }
        Dialog dialog = picker.getDialog();
        ListView labels = ((AlertDialog) dialog).getListView();
        int household = -1;
        for (int i = 0; i < labels.getAdapter().getCount(); i++) {
            if ("Haushalt".equals(String.valueOf(labels.getAdapter().getItem(i)))) {
                household = i;
            }
        }
        // every category is chosen; the user takes out "Haushalt" and confirms
        assertTrue(labels.isItemChecked(household));
        // The device's filter list for deals changes on the click itself, before the dialog is
        // confirmed.
        labels.performItemClick(null, household, household);
        assertEquals(Collections.singletonList("11"), DeviceDao.getCategoryFilters("deals"));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The wait ends once the list has reloaded without the coffee machine from "Haushalt".
        AppRunner.waitFor("the deals without the category", 20000, () -> !deals.getItems().isEmpty()
                && !MainFlow.titles(deals).contains("Kaffeevollautomat mit Milchsystem"));
        assertTrue(MainFlow.titles(deals).contains("Bluetooth-Kopfhörer mit Geräuschunterdrückung"));
        // Another deal that the filter removes is absent as well.
        assertFalse(MainFlow.titles(deals).contains("Wasserkocher aus Edelstahl"));
        // Once a filter is set, the icon becomes a layered drawable whose count layer is a badge.
        AppRunner.waitFor("the badge", 5000, () -> MainFlow.menuItem(activity, R.id.action_filter_categories).getIcon() instanceof LayerDrawable);
        Drawable badge = ((LayerDrawable) MainFlow.menuItem(activity, R.id.action_filter_categories).getIcon())
                .findDrawableByLayerId(R.id.ic_group_count);
        assertTrue(badge instanceof BadgeDrawable);
    }
}
