/*
 * Magazine screen pager with a single magazine page. Its category filter is turned off, and page
 * keys for magazine tags are titled with the tag's cached name.
 */
package de.calbezo.app.posts;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.base.Action;

public class MagazinePagerPosts extends DealsPagerPosts {
    @Override
    protected void addPages() {
        addPage(Screen.PAGE_MAGAZINE, "magazine", Action.LIST_MAGAZINE);
    }

    @Override
    protected String getTitleForKey(String key) {
        if (key.startsWith("magazine_")) {
            // the rest of the key is the id of the magazine tag
            return ContentCache.categoriesFor("magazine_tag").get(Long.parseLong(key.substring(9))).getName();
        } else
            return super.getTitleForKey(key);
    }

    @Override
    public Screen getScreen() {
        return Screen.MAGAZINE;
    }

    @Override
    public String getTitle() {
        return "Magazine";
    }

    @Override
    public boolean isFilterable() {
        return false;
    }
}
