package app.res.pages;

import android.text.TextUtils;
import android.view.View;

import app.main.res.web.WebPageFragment;
import app.res.StringRes;

import de.calbezo.app.base.Screen;

/** A linked web site in the app: the address the screen was opened with, else the linked site. */
public class LinkedSitePage extends WebPageFragment {

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        showLoading();
        String url = getTextArgument();
        showHtml(!TextUtils.isEmpty(url) ? url : resolveString(StringRes.linked_app_url));
    }

    @Override
    public String getTitle() {
        String title = super.getTitle();
        return !TextUtils.isEmpty(title) ? title : resolveString(StringRes.menu_linked_site);
    }

    @Override
    public Screen getScreen() {
        return Screen.LINKED_SITE;
    }
}
