package de.calbezo.app.posts;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;

import app.res.StringRes;

/**
 * The deals screen (Screen.DEALS): a page per list of deals the app has. The first page is the
 * categorized deals list in DEAL_DOCTOR, CHINA_GADGETS and MONSTER_DEALZ, the plain one elsewhere;
 * the drawer, the bottom tabs and the app's links choose the other pages with SHOW_PAGE.
 */
public class DealsListPosts extends DealsPagerPosts {

    @Override
    protected void addPages() {
        addPage(App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ)
                ? Screen.PAGE_CATEGORIZED_DEALS : Screen.PAGE_DEALS, "deals", null);
        if (App.is(App.CHINA_GADGETS)) {
            addPage(Screen.PAGE_TOP_DEALS, "top_deals", null);
        } else {
            // favourites together with the current top deals
            addPage(Screen.PAGE_FAVORITES, "favorites", null);
        }
        addPage(Screen.PAGE_USER_DEALS, "user_deals", null);
        if (App.is(App.DEAL_DOCTOR)) {
            addPage(Screen.PAGE_BONUS_DEALS, "bonus_deals", null);
        } else if (App.is(App.MONSTER_DEALZ)) {
            addPage(Screen.PAGE_MY_BONUS_DEALS, "my_bonus_deals", null);
        }
        addPage(Screen.PAGE_FREE_DEALS, "free_deals", null);
    }

    @Override
    protected String getTitleForKey(String key) {
        // the users of CHINA_GADGETS send in gadgets
        return App.is(App.CHINA_GADGETS) && key.equals("user_deals")
                ? resolveString(StringRes.page_title_user_gadgets) : super.getTitleForKey(key);
    }

    @Override
    public Screen getScreen() {
        return Screen.DEALS;
    }

    @Override
    public String getTitle() {
        return resolveString(StringRes.menu_deals);
    }
}
