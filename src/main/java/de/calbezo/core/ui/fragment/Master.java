package de.calbezo.core.ui.fragment;

import de.calbezo.core.ui.base.IScreen;

/**
 * A screen whose items open details. The details of its items are shown by the screen
 * getDetailsScreen names.
 */
public interface Master {

    default IScreen getDetailsScreen() {
        return null;
    }
}
