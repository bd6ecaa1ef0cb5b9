package de.calbezo.core.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import app.res.R;

import de.calbezo.core.ui.fragment.ScreenFragment;

/**
 * Shows the details of one item on its own: the intent's "text" names the list (the screen comes
 * from getScreenFor) and "item" the id. Without either, showDefaultScreen decides. The header of
 * the item (image, title) is set in loadContent whenever another item shows.
 */
public abstract class DetailActivity extends ToolbarActivity {

    /** The screen that shows the items of a list key. */
    protected abstract IScreen getScreenFor(String key);

    /** Runs when the intent names no item; the default closes the activity. */
    protected void showDefaultScreen() {
        finish();
    }

    /** Shows the header of an item of a list. */
    protected void loadContent(String key, long id) {
    }

    /** Lets the activity adjust the screen before it shows. */
    protected void onFragmentAttached(ScreenFragment fragment) {
    }

    /** A light toolbar with dark title and icons instead of the primary colours. */
    protected boolean hasSpecialTheme() {
        return false;
    }

    /** The least height of the header image: toolbar and status bar. */
    protected int getImageMinHeight() {
        return getToolbarHeight() + getStatusBarHeight();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_detail;
    }

    @Override
    protected boolean hasUpNavigation() {
        return true;
    }

    @Override
    public int getToolbarColor() {
        return hasSpecialTheme() ? R.color.grayish_black : super.getToolbarColor();
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (hasSpecialTheme() && getToolbar() != null) {
            getToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        View header = getHeaderImageView();
        if (header != null) {
            header.setMinimumHeight(getImageMinHeight());
        }
    }

    /**
     * The screen is added once the subclass's onCreate has run, so everything loadContent uses
     * exists by then.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String key = getFeedKey();
        long id = getIntent() != null ? getIntent().getLongExtra("item", 0) : 0;
        if (key == null && id == 0) {
            showDefaultScreen();
            return;
        }
        if (savedInstanceState == null) {
            ScreenFragment fragment = getScreenFor(key).create().withFeed(key).withItemId(id);
            onFragmentAttached(fragment);
            replaceFragment(fragment, R.id.container);
        }
        loadContent(key, id);
    }

    /** Another item of the list shows. */
    public void onDetailSelected(String key, long id) {
        loadContent(key, id);
    }

    /** The list key the activity was started with ("text"). */
    public String getFeedKey() {
        return getIntent() != null ? getIntent().getStringExtra("text") : null;
    }

    /** On a wide screen the main activity shows details beside its list, so this one closes. */
    protected boolean shouldFinish() {
        return isWideLayout() && Config.mainActivityClass != null && !isTaskRoot();
    }

    public CollapsingToolbarLayout getCollapsingToolbar() {
        View view = findViewById(R.id.collapsingToolbar);
        return view instanceof CollapsingToolbarLayout ? (CollapsingToolbarLayout) view : null;
    }

    public View getHeaderImageView() {
        return findViewById(R.id.ivHeader);
    }

    public View getHeaderInfoView() {
        return findViewById(R.id.llHeaderInfo);
    }

    @Override
    public void closeScreen(ScreenFragment fragment) {
        closeScreen();
    }
}
