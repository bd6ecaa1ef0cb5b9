/*
 * Maps each navigation drawer entry to its menu item id and to the apps that show it. The
 * constructor turns the app list into flags indexed by App ordinal: with no list the entry shows
 * in every app, and with a null list it shows in none. A static table, built once from all
 * constants, lets valueOf(MenuItem) find the constant for a tapped item. getScreen opens the
 * Screen of the same name, and isDisplayed adds a language check for one app on top of the flags.
 */
package de.calbezo.app.base;

import android.content.Intent;
import android.util.SparseArray;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.ui.base.IDrawerItem;
import de.calbezo.core.ui.base.IScreen;

import app.res.R;
import app.res.values.MenuRes;

public enum DrawerItem implements IDrawerItem {
    DEALS(MenuRes.menu_deals),
    USER_DEALS(MenuRes.menu_user_deals, App.MY_TOP_DEALS),
    BONUS_DEALS(MenuRes.menu_bonus_deals, App.DEAL_DOCTOR, App.MY_TOP_DEALS),
    MY_BONUS_DEALS(MenuRes.menu_my_bonus_deals, App.MONSTER_DEALZ),
    TOP_DEALS(MenuRes.menu_top_deals, App.CHINA_GADGETS),
    // null: the item is not shown in any app
    SHOPS(MenuRes.menu_shops, null),
    MAGAZINE(MenuRes.menu_magazine, App.CHINA_GADGETS, App.MY_TOP_DEALS),
    FAVORITES(MenuRes.menu_favorites, null),
    FEED(MenuRes.menu_feed, null),
    LINKED_SITE(MenuRes.menu_linked_site, null),
    LINKED_APP(MenuRes.menu_linked_app, null),
    CONSULTING(MenuRes.menu_consulting, App.DEAL_DOCTOR),
    COMMUNITY(MenuRes.menu_community, App.DEAL_DOCTOR, App.MONSTER_DEALZ),
    ACCOUNT(MenuRes.menu_account, App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ, App.MEIN_BABY_123),
    SETTINGS(MenuRes.menu_settings),
    PUSH_SETTINGS(MenuRes.menu_push_settings, App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MY_TOP_DEALS, App.MONSTER_DEALZ, App.MEIN_BABY_123),
    FACEBOOK(MenuRes.menu_facebook),
    RATE(MenuRes.menu_rate),
    SHARE(MenuRes.menu_share),
    CONTACT(MenuRes.menu_contact),
    ABOUT(MenuRes.menu_about, App.CHINA_GADGETS, App.DEAL_DOCTOR),
    PRIVACY_POLICY(MenuRes.menu_privacy),
    IMPRINT(MenuRes.menu_imprint),
    PUSH_RESULTS(MenuRes.menu_push_results, null);
    /**
     * Maps each menu item id to its constant. It is filled in the static block below, which runs
     * after the constants exist; if two items ever share an id, the later constant wins.
     */
    private static final SparseArray<DrawerItem> ITEMS = new SparseArray();
    private final boolean[] apps;
    private final int menuItemId;

    static {
        for (DrawerItem d : values()) {
            ITEMS.put(d.getMenuItemId(), d);
        }
    }

    /**
     * No app list: the item is shown in every app.
     */
    private DrawerItem(int menuItemId) {
        this(menuItemId, App.values());
    }

    /**
     * A null passed as the only vararg arrives as a null array, as for SHOPS, and leaves every
     * flag false.
     */
    private DrawerItem(int menuItemId, App... apps) {
        this.apps = new boolean[App.values().length];
        this.menuItemId = menuItemId;
        if (apps != null) {
            for (App b : apps) {
                this.apps[b.ordinal()] = true;
            }
        }
    }

    @Override
    public MenuItem getMenuItem(NavigationView navigationView) {
        // findItem returns null when the view's menu has no item with this id.
        return navigationView.getMenu().findItem(this.menuItemId);
    }

    @Override
    public int getMenuItemId() {
        return this.menuItemId;
    }

    @Override
    public IScreen getScreen() {
        // Screen.valueOf throws IllegalArgumentException for items whose name is not a Screen
        // constant, such as SETTINGS or RATE.
        return Screen.valueOf(name());
    }

    /**
     * For example, FACEBOOK in CHINA_GADGETS with language "en" is hidden even though its flag is
     * set. Other items, and FACEBOOK or MAGAZINE in other apps, depend only on the flag.
     */
    @Override
    public boolean isDisplayed() {
        // In China Gadgets, Facebook and the magazine are only shown for "de"
        return this.apps[App.which().ordinal()] && ((this != FACEBOOK && this != MAGAZINE) || !App.is(App.CHINA_GADGETS) || "de".equalsIgnoreCase(ApiConfig.getLanguage()));
    }

    @Override
    public Intent toIntent() {
        return new Intent().putExtra("drawer_item", ordinal());
    }

    /**
     * Returns null for a null menu item or for an id that belongs to no constant.
     */
    public static DrawerItem valueOf(MenuItem menuItem) {
        if (menuItem == null) {
            return null;
        }
        return (DrawerItem) ITEMS.get(menuItem.getItemId());
    }
}
