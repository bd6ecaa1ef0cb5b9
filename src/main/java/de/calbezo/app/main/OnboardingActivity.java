/*
 * Configures onboarding with four pages for DEAL_DOCTOR and three otherwise, and allows skipping.
 */
package de.calbezo.app.main;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;

public class OnboardingActivity extends de.calbezo.core.ui.base.OnboardingActivity {
    @Override
    protected int getPageCount() {
        return App.is(App.DEAL_DOCTOR) ? 4 : 3;
    }

    @Override
    protected Screen getPageScreen(int page) {
        // Example with three pages: pages 0 to 2 show PAGE_ONBOARDING, and page 3 or higher shows
        // BLANK.
        return page < getPageCount() ? Screen.PAGE_ONBOARDING : Screen.BLANK;
    }

    @Override
    protected boolean isSkipAllowed() {
        return true;
    }
}
