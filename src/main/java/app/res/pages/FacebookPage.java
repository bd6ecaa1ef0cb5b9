package app.res.pages;

import android.view.View;

import app.main.res.web.WebPageFragment;
import app.res.StringRes;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ApiConfig;

/** The app's Facebook page in the app, for devices without an app that opens it. */
public class FacebookPage extends WebPageFragment {

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        showLoading();
        showHtml(ApiConfig.getInstance().getFacebookUrl());
    }

    @Override
    public String getTitle() {
        return resolveString(StringRes.menu_facebook);
    }

    @Override
    public Screen getScreen() {
        return Screen.FACEBOOK;
    }
}
