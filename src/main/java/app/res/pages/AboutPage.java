/*
 * Builds the about screen as one inline HTML document from resource strings, the version name and
 * the API configuration, and hands it to WebPageFragment.loadHtml with no base address.
 */
package app.res.pages;

import android.text.TextUtils;
import android.view.View;

import app.main.res.web.WebPageFragment;
import app.res.StringRes;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.base.AppContext;

/** About the app: its name and version, what it offers, and where to write to. */
public class AboutPage extends WebPageFragment {

    @Override
    protected void onViewCreated(View view) {
        // Must run first: the superclass finds the web view, and loadHtml returns without loading
        // while that view is still null.
        super.onViewCreated(view);
        ApiConfig config = ApiConfig.getInstance();
        // Escaped once, then used both as the mailto target and as the visible link text.
        String mail = TextUtils.htmlEncode(config.getContactEmail());
        loadHtml(null, "<html><head><meta charset=\"utf-8\"></head><body>"
                + "<h1>" + TextUtils.htmlEncode(resolveString(StringRes.app_name)) + "</h1>"
                + "<p>" + TextUtils.htmlEncode(formatString(StringRes.settings_version, AppContext.getVersionName(getHostContext()))) + "</p>"
                + "<p>" + TextUtils.htmlEncode(config.getShareMessage()) + "</p>"
                + "<p><a href=\"mailto:" + mail + "\">" + mail + "</a></p>"
                + "</body></html>");
    }

    @Override
    public String getTitle() {
        return resolveString(StringRes.menu_about);
    }

    @Override
    public Screen getScreen() {
        return Screen.ABOUT;
    }
}
