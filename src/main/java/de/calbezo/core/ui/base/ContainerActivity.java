package de.calbezo.core.ui.base;

import android.os.Bundle;

import app.res.R;

import de.calbezo.core.ui.fragment.ScreenFragment;

/**
 * Shows one screen on its own, such as a content page opened from the drawer: the screen the
 * intent names ("screen"), or else the screen of its drawer item ("drawer_item").
 */
public class ContainerActivity extends ToolbarActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        IScreen screen = ScreenFragment.getStartScreen(getIntent());
        if (screen == null) {
            IDrawerItem item = Config.drawerItemAt(getIntent().getIntExtra("drawer_item", -1));
            screen = item != null ? item.getScreen() : null;
        }
        if (screen == null) {
            finish();
            return;
        }
        replaceFragment(screen.create().withIntent(getIntent()), R.id.container);
    }
}
