package de.calbezo.app.posts;

import de.calbezo.app.base.Screen;

import app.res.StringRes;

/**
 * The bonus deals screen (Screen.BONUS_DEALS, MY_TOP_DEALS' drawer item and tab): one page, the
 * bonus deals list with its help row.
 */
public class BonusDealsPagerPosts extends DealsPagerPosts {

    @Override
    protected void addPages() {
        addPage(Screen.PAGE_BONUS_DEALS, "bonus_deals", null);
    }

    @Override
    public Screen getScreen() {
        return Screen.BONUS_DEALS;
    }

    @Override
    public String getTitle() {
        return resolveString(StringRes.menu_bonus_deals);
    }

    @Override
    public boolean isFilterable() {
        return false;
    }
}
