/*
 * Lists consulting posts. It filters by the "beratungscat" category type, takes its category key
 * from the key_consulting_category string, and runs the parent post list in mode 1.
 */
package de.calbezo.app.community;

import app.res.StringRes;
import de.calbezo.app.base.Screen;
import de.calbezo.app.posts.CategorizedPostList;
import app.res.R.string;

public class ConsultingPage extends CategorizedPostList {

    @Override
    public Screen getScreen() {
        return Screen.PAGE_CONSULTING;
    }

    @Override
    protected String getCategoryType() {
        return "beratungscat";
    }

    @Override
    protected int getCategoryKeyRes() {
        return string.key_consulting_category;
    }

    @Override
    protected int getListMode() {
        return 1;
    }
}
