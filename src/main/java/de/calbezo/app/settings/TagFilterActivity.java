package de.calbezo.app.settings;

import android.os.Bundle;
import android.view.View;

import de.calbezo.app.base.Screen;
import de.calbezo.core.ui.base.ToolbarActivity;
import app.res.values.IdRes;
import app.res.values.LayoutRes;

/**
 * Hosts the push tag list (TagFilter) with an OK button, like CategoryFilterActivity.
 */
public class TagFilterActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    protected int getLayoutRes() {
        return LayoutRes.activity_category_filter;
    }

    @Override
    public void onClick(View v) {
        // Each tap on a row has already stored its change.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragment(Screen.TAG_FILTER.create(), IdRes.container);
        findViewById(IdRes.bOk).setOnClickListener(this);
    }
}
