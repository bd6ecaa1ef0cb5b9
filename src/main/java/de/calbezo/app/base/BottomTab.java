/*
 * Describes the bottom navigation tabs: each constant holds a title string, an icon, a color
 * resource, the page the tab opens and the apps that show it. The constructor turns the app list
 * into one flag per App constant, indexed by ordinal, so isDisplayed is a single lookup for the
 * running app. With no app list a tab shows in every app, and with a null list it shows in none.
 * getInitialPage replaces the deals page in two apps, and getDrawerItem maps a tab to the drawer
 * item that has the same name.
 */
package de.calbezo.app.base;

import de.calbezo.core.api.App;

import app.res.R;
import de.calbezo.core.api.ColorRes;
import app.res.StringRes;
import app.res.values.DrawableRes;

public enum BottomTab {
    DEALS(
            StringRes.menu_deals,
            DrawableRes.ic_loyalty_24dp,
            ColorRes.tab_deals,
            Screen.PAGE_DEALS
    ),
    BONUS_DEALS(
            StringRes.menu_bonus_deals,
            DrawableRes.ic_bonus_deals_24dp,
            ColorRes.tab_deals,
            Screen.PAGE_BONUS_DEALS,
            new App[]{App.MY_TOP_DEALS}
    ),
    MAGAZINE(
            StringRes.menu_magazine,
            DrawableRes.ic_import_contacts_24dp,
            ColorRes.tab_magazine,
            Screen.PAGE_MAGAZINE,
            new App[]{App.DEAL_DOCTOR, App.MEIN_BABY_123}
    ),
    // null: the tab is not shown in any app
    SHOPS(
            StringRes.menu_shops,
            DrawableRes.ic_redeem_24dp,
            ColorRes.tab_coupons,
            Screen.PAGE_COUPONS,
            null
    ),
    /**
     * ACCOUNT has no initial page, so getInitialPage returns null for this tab.
     */
    ACCOUNT(
            StringRes.menu_account,
            DrawableRes.ic_account_circle_24dp,
            ColorRes.tab_community,
            null,
            new App[]{App.MY_TOP_DEALS, App.MEIN_BABY_123}
    ),
    COMMUNITY(
            StringRes.menu_chat,
            DrawableRes.ic_question_answer_24dp,
            ColorRes.tab_community,
            Screen.PAGE_SOCKET_CHAT,
            new App[]{App.DEAL_DOCTOR}
    ),
    FEED(
            StringRes.menu_feed,
            DrawableRes.ic_favorite_24dp,
            ColorRes.tab_feed,
            Screen.PAGE_FEED,
            new App[]{App.DEAL_DOCTOR, App.MY_TOP_DEALS}
    );
    /**
     * One flag per App constant, indexed by ordinal; true where the tab is shown.
     */
    private final boolean[] apps;
    private final int colorId;
    private final Screen initialPage;
    private final int titleId;
    private final int iconId;

    /**
     * A null apps array leaves every flag false. The array is sized from App.values(), so it
     * always has a slot for every App constant.
     */
    private BottomTab(int titleId, int iconId, int colorId, Screen initialPage, App[] apps) {
        this.apps = new boolean[App.values().length];
        this.titleId = titleId;
        this.iconId = iconId;
        this.colorId = colorId;
        this.initialPage = initialPage;
        if (apps != null) {
            for (App b : apps) {
                this.apps[b.ordinal()] = true;
            }
        }
    }

    /**
     * Passing App.values() as the list shows the tab in every app, as for DEALS.
     */
    private BottomTab(int titleId, int iconId, int colorId, Screen initialPage) {
        this(titleId, iconId, colorId, initialPage, App.values());
    }

    public int getTitleId() {
        return this.titleId;
    }

    public int getIconId() {
        return this.iconId;
    }

    public int getColorId() {
        return this.colorId;
    }

    /**
     * In the DEAL_DOCTOR and CHINA_GADGETS apps, a tab whose page is PAGE_DEALS opens
     * PAGE_CATEGORIZED_DEALS instead; in this enum only DEALS has that page.
     */
    public Screen getInitialPage() {
        if (this.initialPage == Screen.PAGE_DEALS && App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS)) {
            return Screen.PAGE_CATEGORIZED_DEALS;
        }
        return this.initialPage;
    }

    public boolean isDisplayed() {
        return this.apps[App.which().ordinal()];
    }

    /**
     * DrawerItem.valueOf throws IllegalArgumentException when no constant has this name; every tab
     * here has a drawer item of the same name.
     */
    public DrawerItem getDrawerItem() {
        return DrawerItem.valueOf(name());
    }
}
