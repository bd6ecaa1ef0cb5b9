/*
 * User-deal list with a category spinner over the userdealcat taxonomy, whose all-categories entry
 * is labelled with the all-user-deals string. In the flavour tested by App.is, it returns 0 as its
 * category key, uses 0 as the default category and gives the row at position -3 the action button
 * layout. Other flavours keep the base behaviour.
 */
package de.calbezo.app.posts;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;

import app.res.R;
import app.res.StringRes;

public class UserDealsSpinnerPosts extends SpinnerCategorizedPostsList {
    @Override
    protected int getCategoryKeyRes() {
        if (!App.is(App.CHINA_GADGETS))
            return R.string.key_user_deals_category;
        else
            return 0;
    }

    @Override
    protected int getAllLabel() {
        return R.string.all_user_deals;
    }


    @Override
    protected int getRowLayout(int position) {
        // -3 is the action button row
        if (App.is(App.CHINA_GADGETS) && position == -3)
            return R.layout.item_action_button;
        else
            return super.getRowLayout(position);
    }

    @Override
    protected int getDefaultCategoryId() {
        if (!App.is(App.CHINA_GADGETS))
            return super.getDefaultCategoryId();
        else
            return 0;
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_USER_DEALS;
    }

    @Override
    protected String getCategoryType() {
        return "userdealcat";
    }
}
