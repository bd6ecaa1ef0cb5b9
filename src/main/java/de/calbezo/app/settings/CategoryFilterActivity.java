/*
 * Hosts either the category blocker or the category filter screen and closes when the OK button is
 * clicked.
 */
package de.calbezo.app.settings;

import android.os.Bundle;
import android.view.View;

import app.res.R;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.ui.base.ToolbarActivity;
import app.res.values.IdRes;
import app.res.values.LayoutRes;

public class CategoryFilterActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    protected int getLayoutRes() {
        return LayoutRes.activity_category_filter;
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The blocker is shown only when no filter extra is given and App.isNot(App.MY_TOP_DEALS)
        // is false; otherwise the filter screen gets the extra as its filter key.
        replaceFragment(getFilterExtra() == null && !App.isNot(App.MY_TOP_DEALS)
                ? Screen.CATEGORY_BLOCKER.create() : Screen.CATEGORY_FILTER.create().withFilterKey(getFilterExtra()),
                IdRes.container);

        findViewById(IdRes.bOk).setOnClickListener(this);
    }
}
