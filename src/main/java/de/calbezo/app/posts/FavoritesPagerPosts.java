package de.calbezo.app.posts;

import de.calbezo.app.base.Screen;

import app.res.StringRes;

/**
 * The favourites screen (Screen.FAVORITES): one page, the favourites list of the app (together
 * with the current top deals where the app has them).
 */
public class FavoritesPagerPosts extends DealsPagerPosts {

    @Override
    protected void addPages() {
        addPage(Screen.PAGE_FAVORITES, "favorites", null);
    }

    @Override
    public Screen getScreen() {
        return Screen.FAVORITES;
    }

    @Override
    public String getTitle() {
        return resolveString(StringRes.menu_favorites);
    }

    @Override
    public boolean isFilterable() {
        return false;
    }
}
