/*
 * Pager screen with two tabs, the shop list and the coupons, each tied to its screen and list
 * action; swiping between them is enabled exactly when paging is.
 */
package de.calbezo.app.shops;

import de.calbezo.app.base.Screen;
import de.calbezo.app.posts.DealsPagerPosts;
import de.calbezo.core.base.Action;

public class ShopsScreen extends DealsPagerPosts {

    @Override protected void addPages() {
        addTab(Screen.PAGE_SHOPS, "shops", Action.LIST_SHOPS);
        addTab(Screen.PAGE_COUPONS, "coupons", Action.LIST_COUPONS);
    }

    @Override public Screen getScreen() {
        return Screen.SHOPS;
    }

    @Override protected boolean isSwipeEnabled() {
        return isPagingEnabled();
    }

    @Override public Screen getDetailsScreen() {
        return Screen.SHOP_DETAILS;
    }

    @Override public String getTitle() {
        return "Shops";
    }

}
