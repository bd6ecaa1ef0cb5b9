/*
 * Full-screen host for a user profile: every screen key maps to PROFILE, and each attached
 * fragment is switched to mode 1, the mode in which Profile shows its title. CHINA_GADGETS gets
 * the special theme, and navigation shows a back arrow. The default screen is chosen by routing id
 * -1 through LinkRouter.
 */
package de.calbezo.app.community;

import de.calbezo.app.base.LinkRouter;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.ui.base.DetailActivity;
import de.calbezo.core.ui.fragment.ScreenFragment;

import app.res.R;
import app.res.values.LayoutRes;
import app.res.values.DrawableRes;

/**
 * Shows a user profile in full screen
 */
public class ProfileActivity extends DetailActivity {

    @Override
    protected int getLayoutRes() {
        return LayoutRes.activity_detail_full_screen;
    }

    @Override
    protected Screen getScreenFor(final String screenKey) {
        return Screen.PROFILE;
    }

    @Override
    protected boolean hasSpecialTheme() {
        return App.is(App.CHINA_GADGETS);
    }

    @Override
    protected int getNavigationIconRes() {
        return DrawableRes.ic_arrow_back_black_24dp;
    }

    @Override
    protected void showDefaultScreen() {
        LinkRouter.route(-1L, this);
    }

    @Override
    protected void onFragmentAttached(final ScreenFragment fragment) {
        fragment.setMode(1);
    }

}
