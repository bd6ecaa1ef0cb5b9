/*
 * A titleless, menuless screen fragment that shows the placeholder layout and, when the screen has
 * a bottom inset, gives its message view a bottom margin.
 */
package de.calbezo.app.details;

import android.view.View;
import android.view.ViewGroup;

import de.calbezo.app.base.Screen;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.fragment.ScreenFragment;

import app.res.R;
import app.res.values.IdRes;
import app.res.values.LayoutRes;

public class PlaceholderPage extends ScreenFragment {

    @Override
    protected int getLayoutResId() {
        return LayoutRes.fragment_placeholder_page;
    }

    @Override
    protected void adjustMessageMargin(View view) {
        if (getBottomInset() > 0) {
            // The margin is the navigation bar height, not the inset value, and the cast requires
            // the message view's layout params to be margin params.
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) view.findViewById(IdRes.tvMessage).getLayoutParams();
            param.bottomMargin = AppContext.getNavigationBarHeight(getContext());
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_PLACEHOLDER;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }
}
