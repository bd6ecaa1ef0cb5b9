package de.calbezo.core.ui.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import app.res.R;

import de.calbezo.core.base.ShakeListener;
import de.calbezo.core.ui.fragment.Detail;
import de.calbezo.core.ui.fragment.Master;
import de.calbezo.core.ui.fragment.ScreenFragment;

/**
 * The main activity's base: a drawer, the master pane with the selected screen (and the screens
 * pushed over it), and on wide screens the detail pane beside it. A list asks for details with
 * LOAD_DETAILS ("text" the list type, "item" the id): two pane they show in the detail pane,
 * otherwise in the detail activity of the list type.
 */
public abstract class MasterDetailActivity extends DrawerActivity implements AppBarLayout.OnOffsetChangedListener {

    /** The screen shown in the master pane. */
    protected ScreenFragment masterScreen;
    /** The screen shown in the detail pane, or null. */
    protected ScreenFragment detailScreen;

    private ScreenFragment mainScreen;
    private final List<ScreenFragment> pushedScreens = new ArrayList<>();
    private View masterView;
    private View detailView;
    private int appBarOffset;

    // ---------------------------------------------------------------------------------------
    // hooks

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_master_detail;
    }

    /** The activity that shows the details of a list type on narrow screens. */
    protected Class<? extends DetailActivity> getDetailActivityClass(String type) {
        return null;
    }

    /** Adds to the intent that starts a detail activity. */
    protected void prepareDetailIntent(Intent intent) {
    }

    protected void onScreenPushed(ScreenFragment fragment, Point center) {
    }

    protected void onScreenSelected(ScreenFragment fragment, Point center) {
    }

    /** The detail pane changed. */
    protected void onDetailChanged() {
        updateDetailVisibility();
    }

    protected boolean isShakeEnabled() {
        return false;
    }

    /** The device was shaken. */
    protected void onShake() {
    }

    /** A shake was handled; the next one is taken. */
    protected void onShakeHandled() {
        ShakeListener.resume();
    }

    // ---------------------------------------------------------------------------------------
    // life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().addOnBackStackChangedListener(this::onScreensChanged);
        if (savedInstanceState == null) {
            selectDrawerItem(getInitialDrawerItem(), null);
        } else {
            masterScreen = getCurrentScreen();
            mainScreen = masterScreen;
            Fragment detail = getSupportFragmentManager().findFragmentById(R.id.detail);
            detailScreen = detail instanceof ScreenFragment ? (ScreenFragment) detail : null;
        }
        updateDetailVisibility();
    }

    @Override
    protected void initViews() {
        super.initViews();
        masterView = findViewById(R.id.master);
        detailView = findViewById(R.id.detail);
        AppBarLayout appBar = findViewById(R.id.appBar);
        if (appBar != null) {
            appBar.addOnOffsetChangedListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isShakeEnabled()) {
            ShakeListener.start(this, this::onShake);
        }
    }

    @Override
    protected void onPause() {
        if (isShakeEnabled()) {
            ShakeListener.stop();
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDetailVisibility();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        appBarOffset = offset;
    }

    /** How far the toolbar scrolled away: 0 when it shows, negative while it hides. */
    public int getAppBarOffset() {
        return appBarOffset;
    }

    @Override
    public void onBackPressed() {
        ScreenFragment current = getCurrentScreen();
        if (current != null && current.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    // ---------------------------------------------------------------------------------------
    // screens

    /** Makes a screen the main screen, dropping the screens pushed over the old one. */
    @Override
    public void selectScreen(ScreenFragment fragment, Point center) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.isStateSaved()) {
            return;
        }
        if (center != null) {
            fragment.withIntent(new Intent().putExtra("origin_x", center.x).putExtra("origin_y", center.y));
        }
        pushedScreens.clear();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.master, fragment).commitNow();
        mainScreen = fragment;
        masterScreen = fragment;
        onScreenSelected(fragment, center);
        onScreensChanged();
    }

    /** Shows a screen over the main screen, from the origin the user tapped; back returns to it. */
    @Override
    public void showScreen(ScreenFragment fragment, Point center) {
        pushScreen(fragment, center, true);
    }

    /** Makes a screen the main screen, such as the same screen built anew. */
    @Override
    public void showScreen(ScreenFragment fragment) {
        selectScreen(fragment, null);
    }

    /** Shows a screen over the main screen; with addToBackStack, back returns to the one before. */
    public void pushScreen(ScreenFragment fragment, Point center, boolean addToBackStack) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.isStateSaved()) {
            return;
        }
        if (center != null) {
            fragment.withIntent(new Intent().putExtra("origin_x", center.x).putExtra("origin_y", center.y));
        }
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction().replace(R.id.master, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
            pushedScreens.add(fragment);
        } else {
            mainScreen = fragment;
        }
        transaction.commit();
        manager.executePendingTransactions();
        masterScreen = fragment;
        onScreenPushed(fragment, center);
        onScreensChanged();
    }

    @Override
    public boolean isPushedScreen(ScreenFragment fragment) {
        return pushedScreens.contains(fragment);
    }

    /** The screens in the panes changed. */
    public void onScreensChanged() {
        ScreenFragment current = getCurrentScreen();
        if (current != null) {
            masterScreen = current;
        }
        pushedScreens.retainAll(getSupportFragmentManager().getFragments());
        invalidateOptionsMenu();
    }

    @Override
    public void onScreenShown(ScreenFragment fragment) {
        // only the master pane's screen sets the title
        if (fragment == getCurrentScreen()) {
            super.onScreenShown(fragment);
        }
    }

    /** Pops a pushed screen; the main screen stays. */
    @Override
    public void closeScreen(ScreenFragment fragment) {
        if (fragment == detailScreen) {
            clearDetails();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /** The screen on top in the master pane. */
    public ScreenFragment getCurrentScreen() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.master);
        return fragment instanceof ScreenFragment ? (ScreenFragment) fragment : null;
    }

    /** The screen the selected drawer item shows. */
    public ScreenFragment getMainScreen() {
        return mainScreen;
    }

    // ---------------------------------------------------------------------------------------
    // panes

    public View getMasterView() {
        return masterView;
    }

    public View getDetailView() {
        return detailView;
    }

    /** Both panes have their size. */
    public boolean isLayoutReady() {
        return masterView != null && masterView.getWidth() > 0;
    }

    /** The layout has a detail pane and the screen is wide enough for it. */
    public boolean isTwoPane() {
        return detailView != null && isWideLayout();
    }

    public boolean isDetailVisible() {
        return detailView != null && detailView.getVisibility() == View.VISIBLE;
    }

    /** The details shown in the detail pane, or null. */
    public Detail getDetails() {
        return detailScreen instanceof Detail ? (Detail) detailScreen : null;
    }

    private void updateDetailVisibility() {
        if (detailView != null) {
            detailView.setVisibility(isTwoPane() && detailScreen != null ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the details an intent names: in the detail pane or in a detail activity. */
    protected void showDetails(Intent intent) {
        String type = intent.getStringExtra("text");
        if (isTwoPane()) {
            ScreenFragment current = getCurrentScreen();
            IScreen screen = current instanceof Master ? ((Master) current).getDetailsScreen() : null;
            if (screen == null) {
                return;
            }
            if (detailScreen == null || detailScreen.getScreen() != screen || !detailScreen.isAdded()) {
                ScreenFragment fragment = screen.create().withIntent(intent);
                if (!getSupportFragmentManager().isStateSaved()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.detail, fragment).commitNow();
                    detailScreen = fragment;
                }
            } else {
                detailScreen.deliverEvent(AppEvent.SELECT_DETAIL, intent);
            }
            onDetailChanged();
            onAppEvent(AppEvent.DETAIL_SELECTED, intent);
        } else {
            Class<? extends DetailActivity> activityClass = getDetailActivityClass(type);
            if (activityClass != null) {
                Intent start = createIntent(activityClass).putExtras(intent);
                prepareDetailIntent(start);
                startActivity(start);
            }
        }
    }

    /** Empties the detail pane. */
    public void clearDetails() {
        if (detailScreen != null && !getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().beginTransaction().remove(detailScreen).commitNow();
        }
        detailScreen = null;
        onDetailChanged();
    }

    @Override
    protected void onAppEvent(AppEvent event, Intent intent) {
        switch (event) {
            case LOAD_DETAILS:
                if (intent != null) {
                    showDetails(intent);
                }
                break;
            case SHOW_SCREEN:
                IScreen screen = ScreenFragment.getTargetScreen(intent);
                if (screen != null) {
                    showScreen(screen.create().withIntent(intent), ScreenFragment.getTransitionCenter(intent));
                }
                break;
            case SHOW_PAGE:
                if (mainScreen != null) {
                    mainScreen.deliverEvent(event, intent);
                }
                break;
            case DETAIL_SELECTED:
                break;
            case LOGIN:
            case LOGOUT:
            case UPDATE_USER:
            case CHECK_DRAWER_ITEM:
                super.onAppEvent(event, intent);
                break;
            default:
                if (Config.drawerStrategy != null && getHeaderView() != null) {
                    Config.drawerStrategy.onAppEvent(this, event, intent);
                }
                if (masterScreen != null) {
                    masterScreen.deliverEvent(event, intent);
                }
                break;
        }
    }
}
