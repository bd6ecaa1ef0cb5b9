/*
 * A dismissible screen fragment that reports Screen.PAGE_ONBOARDING, the page OnboardingActivity
 * shows.
 */
package de.calbezo.app.main;

import de.calbezo.app.base.Screen;
import de.calbezo.core.ui.fragment.BaseScreenFragment;

public class OnboardingFragment extends BaseScreenFragment {

    @Override
    protected boolean isDismissible() {
        return true;
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_ONBOARDING;
    }
}
