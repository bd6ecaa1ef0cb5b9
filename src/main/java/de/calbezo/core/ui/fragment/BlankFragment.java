package de.calbezo.core.ui.fragment;

import app.res.R;

/**
 * An empty screen, for example a page beyond the last one of a pager.
 */
public class BlankFragment extends ScreenFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_blank;
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }
}
