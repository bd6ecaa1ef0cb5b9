/*
 * Hosts the app's main master/detail screen. It ties the floating action button and an optional
 * bottom navigation bar to drawer items. It routes push clicks, shared text, deep links and
 * deferred app links to drawer items, pages or detail activities, and it reacts to app-wide
 * events. onCreate reads initialScreen, pendingScreen and pendingPostId from the launch intent
 * before calling super, and onResume then delivers them and clears them. Pending SHOW_PAGE and
 * SHOW_SCREEN events are re-dispatched after screens are pushed, selected or changed. Every Rx
 * subscription joins one CompositeDisposable, which onDestroy disposes.
 */
package de.calbezo.app.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.facebook.applinks.AppLinkData;
import com.facebook.FacebookSdk;
import com.google.android.material.appbar.AppBarLayout;

import app.res.R;
import de.calbezo.core.api.BooleanRes;
import de.calbezo.core.api.ColorRes;
import de.calbezo.core.api.IntegerRes;
import app.res.StringRes;

import dagger.android.AndroidInjection;

import de.calbezo.app.base.BottomTab;
import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.LinkRouter;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.PortraitProfileActivity;
import de.calbezo.app.community.SlidingDetailViewsContainer;
import de.calbezo.app.details.MyBonusDealDetailActivity;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.details.ShopDetailActivity;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.PostWrapper;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.ImageClickHelper;
import de.calbezo.core.base.LayoutCallback;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.ShakeListener;
import de.calbezo.core.ui.base.ActiveScreens;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;
import de.calbezo.core.ui.base.IDrawerItem;
import de.calbezo.core.ui.base.MasterDetailActivity;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.base.ViewFinder;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.DeviceUtils;
import de.calbezo.core.ui.util.DialogUtils;
import de.calbezo.core.ui.util.IconTinter;
import de.calbezo.core.ui.util.ViewAnimations;
import de.calbezo.core.ui.view.ActionButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import app.res.values.IdRes;
import app.res.values.LayoutRes;
import app.res.values.MenuRes;
import app.res.values.DimenRes;

/**
 * Implementing ActionButton lets screens replace the floating button's icon and click handler.
 * Both setters are no-ops when the layout has no such button.
 */
public class MainActivity extends MasterDetailActivity implements SearchView.OnQueryTextListener, ActionButton {
    @Inject Repository repository;

    /**
     * Holds only the displayed tabs, in enum order, with each added to the bar as it is collected.
     * A tab's index in this list is therefore its bar position, and indexOf maps a drawer item to
     * a position. It stays null when the bottom bar is disabled.
     */
    private List<BottomTab> bottomTabs;
    private AHBottomNavigation bottomNavigation;
    private SearchView searchView;
    /**
     * Holds the search text saved when the search view loses focus, and is put back into the view
     * when focus returns.
     */
    private String lastSearchQuery;
    /**
     * When true, losing focus leaves lastSearchQuery unchanged.
     */
    private boolean suppressQueryUpdate;
    private SlidingDetailViewsContainer slidingContainer;
    private ImageView actionButton;
    /**
     * Stays true while a slide animation of the action button runs, so a second animation cannot
     * start. The animation's end callback resets it.
     */
    private boolean fabAnimating;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the start screen taken from the launch intent, read by getInitialDrawerItem and
     * cleared on every onResume.
     */
    private Screen initialScreen;
    /**
     * Holds a page chosen by an int "item" extra at launch. onResume delivers it to the main
     * screen once and then resets it.
     */
    private Screen pendingScreen;
    /**
     * A value of -1 means no post is waiting. A positive value is a post id that onResume opens.
     * Zero makes openPostById show the feed or push results list.
     */
    private long pendingPostId = -1;

    @Override
    protected int getLayoutRes() {
        return LayoutRes.activity_main;
    }

    @Override
    protected boolean isShakeEnabled() {
        // Shake handling is on only for the CHINA_GADGETS app.
        return App.is(App.CHINA_GADGETS);
    }

    @Override
    protected void onShake() {
        // Shows a progress dialog, loads a random post on the io scheduler and handles the result
        // on the main thread. The observer navigates or shows an error only when
        // DialogUtils.dismiss returns true.
        final Dialog dialog = DialogUtils.showProgress(this, StringRes.loading_random_deal);
        DisposableSingleObserver<Post> observer = new DisposableSingleObserver<Post>() {
            @Override
            public void onSuccess(Post post) {
                if (DialogUtils.dismiss(dialog)) {
                    Intent intent = createIntent(PostDetailActivity.class)
                            .putExtra("item", post.getId())
                            .putExtra("text", "global_posts");
                    startActivity(intent);
                    onShakeHandled();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (DialogUtils.dismiss(dialog)) {
                    showErrorMessage(StringRes.app_error_post_unable_to_load);
                }
                AppLog.error(e);
            }
        };
        repository.getRandomPost()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe((Disposable d) -> {
                // Shaking is paused while the request runs so another shake cannot start a second
                // one. doAfterTerminate resumes it after either success or error.
                ShakeListener.pause();
            })
            .doAfterTerminate(ShakeListener::resume)
            .subscribeWith(observer);
        // Adding the observer lets onDestroy cancel a request that is still running.
        disposables.add(observer);
    }

    @Override
    protected void requestFeatures() {
        // The overlay flag lets content lie beneath the action bar. It is set in requestFeatures,
        // before the base class sets the content view.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The sliding detail container exists only on tablets, so every other use of
        // slidingContainer checks for null.
        if (isTablet()) {
            slidingContainer = new SlidingDetailViewsContainer(this);
        }
        new ViewFinder<ImageView>(this) {
            @Override
            public int getId() {
                return IdRes.actionButton;
            }

            @Override
            public void onFound(ImageView view) {
                actionButton = view;
                actionButton.setOnClickListener(v -> {
                    // Opens the consultation form when COMMUNITY is selected and the deal form
                    // otherwise. The reveal origin is the button's center, lifted by the status
                    // bar height and shifted by the app bar offset. For example, left 900 and
                    // width 160 give x 980, and top 1500, height 160, status bar 60 and offset 0
                    // give y 1520.
                    showScreen((getSelectedDrawerItem() == DrawerItem.COMMUNITY ? Screen.SUBMIT_CONSULTATION : Screen.SUBMIT_DEAL).create(),
                        new Point(actionButton.getLeft() + actionButton.getWidth() / 2,
                                actionButton.getTop() + actionButton.getHeight() / 2 - ToolbarActivity.getStatusBarHeight() + getAppBarOffset())
                    );
                });
                ImageClickHelper.attach(actionButton);
            }
        };
        new ViewFinder<View>(this) {
            @Override
            public int getId() {
                return IdRes.bottomNavigation;
            }

            @Override
            public void onFound(View view) {
                // The bar is used only when the USE_BOTTOM_BAR resource flag is true. Otherwise
                // bottomNavigation stays null and the block below is skipped.
                if (getResources().getBoolean(BooleanRes.USE_BOTTOM_BAR)) {
                    bottomNavigation = findViewById(IdRes.bottomNavigation);
                } else {
                    // bottomNavigation might be in the layout even if it's disabled, so hide it
                    view.setVisibility(View.GONE);
                }
            }
        };
        // Runs only if the ViewFinder above has already assigned bottomNavigation by this point.
        if (bottomNavigation != null) {
            bottomTabs = new ArrayList<>();
            for (BottomTab tab : BottomTab.values()) {
                if (tab.isDisplayed()) {
                    bottomTabs.add(tab);
                    bottomNavigation.addItem(new AHBottomNavigationItem(tab.getTitleId(), tab.getIconId(), tab.getColorId()));
                }
            }
            bottomNavigation.setBehaviorTranslationEnabled(true);
            bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
            // Colored mode, in which the bar takes each item's color, is turned on only for the
            // DEAL_DOCTOR app.
            bottomNavigation.setColored(App.is(App.DEAL_DOCTOR));
            bottomNavigation.setNotificationBackgroundColorResource(ColorRes.info_bubble);
            bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
                // When the current tab is tapped again while the main screen is showing, it jumps
                // to the tab's initial page, if the tab has one, and scrolls to the top. Any other
                // tap selects the tab's drawer item, animating from the icon's horizontal center
                // at the bar's top edge.
                private void selectTab(int position, boolean wasSelected) {
                    final BottomTab tab = bottomTabs.get(position);
                    if (wasSelected && getCurrentScreen() == getMainScreen()) {
                        if (tab.getInitialPage() != null) {
                            getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, tab.getInitialPage().toIntent());
                        }
                        getMainScreen().scrollToTop();
                    } else {
                        final View iconView = bottomNavigation.getViewAtPosition(position);
                        selectDrawerItem(tab.getDrawerItem(), new Point(
                            iconView.getLeft() + iconView.getWidth() / 2,
                            bottomNavigation.getTop()
                        ));
                    }
                }

                @Override
                public boolean onTabSelected(int position, boolean wasSelected) {
                    final BottomTab tab = bottomTabs.get(position);
                    // A logged-out user who taps the account tab is sent to the ACCOUNT drawer
                    // item instead. Returning false tells the library not to move the tab
                    // selection.
                    if (tab == BottomTab.ACCOUNT && !AccountManager.isLoggedIn()) {
                        selectDrawerItem(DrawerItem.ACCOUNT, getDefaultCenter());
                        return false;
                    }
                    selectTab(position, wasSelected);
                    return true;
                }
            });

            // The MY_TOP_DEALS app colors the bar from the theme's primary, accent and title
            // colors.
            if (App.is(App.MY_TOP_DEALS)) {
                bottomNavigation.setDefaultBackgroundColor(AppContext.getColor(ColorRes.primary));
                bottomNavigation.setAccentColor(AppContext.getColor(ColorRes.accent));
                bottomNavigation.setInactiveColor(AppContext.getColor(ColorRes.title));
            }

            // Waits until the bar has a measured height, then adds that height to the action
            // button's bottom margin so the button sits above the bar. For example, a 48px margin
            // and a 168px bar give 216px. The margin is added to, not set.
            new LayoutCallback(bottomNavigation) {
                //adjust action button margins when bottom navigation is added
                @Override
                protected boolean shouldRun() {
                    return bottomNavigation.getHeight() > 0;
                }

                @Override
                protected void onLayoutReady() {
                    ((ViewGroup.MarginLayoutParams) actionButton.getLayoutParams()).bottomMargin += bottomNavigation.getHeight();
                    getRootLayout().requestLayout();
                }
            };

        } else if (actionButton != null) {
            ((ViewGroup.MarginLayoutParams) actionButton.getLayoutParams()).bottomMargin += AppContext.getNavigationBarHeight(this);
            getRootLayout().requestLayout();
        }

        // Runs last so the margins and sliding panel suit the starting orientation once the views
        // above are set up.
        updateLayoutForOrientation();
    }

    @Override
    public int getBottomInset() {
        // Adds the bottom_navigation_height dimension to the base inset only while the bar is
        // visible. For example, a base of 0 and a 56dp bar at density 3 give 168px.
        int height = super.getBottomInset();
        if (bottomNavigation != null && bottomNavigation.getVisibility() == View.VISIBLE) {
            height += AppContext.getResources().getDimensionPixelSize(DimenRes.bottom_navigation_height);
        }
        return height;
    }

    @Override
    protected void onDetailChanged() {
        super.onDetailChanged();

        // The sliding panel's visibility depends on which screen the detail pane shows, so it is
        // checked again whenever the detail changes.
        updateSlidingContainerVisibility();
    }

    @Override
    public void onBackPressed() {
        // On tablets the sliding container gets the first chance to consume back. The activity's
        // default handling runs only when the container returns false.
        if (slidingContainer == null || !slidingContainer.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the sliding container adjust itself before the activity recomputes margins and
        // panel width for the new orientation.
        if (slidingContainer != null) {
            slidingContainer.onConfigurationChanged();
        }
        updateLayoutForOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs first so repository is set before any step below or in the base class
        // uses it. Clearing pending events drops any that were left waiting.
        AndroidInjection.inject(this);
        AppEvent.clearPendingEvents();
        if (getIntent() != null && getIntent().getExtras() != null) {
            initialScreen = (Screen) ScreenFragment.getStartScreen(getIntent());
            // An int "item" extra selects a page by its ordinal in Screen, and a long "item" is a
            // post id. Bundle getters return the default when the stored type differs. So an int 2
            // gives pendingScreen = Screen.values()[2] and is removed, while a long 123 reads as
            // -1 here and becomes pendingPostId below.
            int index = getIntent().getIntExtra("item", -1);
            if (index < 0) {
                pendingScreen = null;
            } else {
                pendingScreen = Screen.values()[index];
                getIntent().removeExtra("item");
            }
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            // These reads happen before super.onCreate, so any base-class hook it calls, such as
            // getInitialDrawerItem, already sees pendingPostId and initialScreen. The extra is
            // removed so the same push is not opened twice.
            pendingPostId = getIntent().getExtras().getLong("item", 0);
            if (pendingPostId > 0) {
                trackPushOpened(getIntent().getExtras().getString("push_id", ""), getIntent(), pendingPostId);
                getIntent().removeExtra("item");

                // clear cached deals, so a new request will be made
                if (App.is(App.MY_TOP_DEALS)) {
                    Api.shutdown();
                    // The cached "deals" list is read before it is cleared. If it was not empty,
                    // its first post's date is stored as the last update time for "deals".
                    List<Post> posts = ContentCache.getPosts("deals");
                    ContentCache.clearPostList("deals");
                    if (!posts.isEmpty()) {
                        ContentCache.getStore().lastPostUpdates.put("deals", posts.get(0).getDate().getTime());
                    }
                }
            }
        }

        super.onCreate(savedInstanceState);

        showStartupHelp();

        //show onboarding
        if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ, App.CHINA_GADGETS, App.MEIN_BABY_123)
                && !Preferences.getBoolean(StringRes.key_app_onboarding_done, false)) {
            // Locks a landscape tablet to its current landscape direction, reversed when the
            // display is rotated 270 degrees, while onboarding starts. onWindowFocusChanged lifts
            // the lock when this window gets focus again.
            if (isTablet() && isLandscape()) {
                //set startup orientation for tablets
                setRequestedOrientation(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() == Surface.ROTATION_270 ?
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            startActivity(createIntent(OnboardingActivity.class));

        } else if (!Preferences.getBoolean(StringRes.key_app_category_help_shown, false)
                && (Preferences.getLong(StringRes.key_deals_category, 0L) > 0 || Preferences.getLong(StringRes.key_user_deals_category, 0L) > 0)) {
            Preferences.putBoolean(StringRes.key_app_category_help_shown, true);
            AlertDialog.Builder builder = DialogUtils.createMessage(this, StringRes.help_title, StringRes.help_category_selected);
            builder.setPositiveButton(android.R.string.ok, null);
            DialogUtils.show(builder);
        }
    }

    /**
     * Without a connection, the start counter is not increased either. A connected start raises it
     * by one: the third start shows swipe help, the fourth shows shake help only in CHINA_GADGETS,
     * and every other start shows nothing, since msg stays 0.
     */
    private void showStartupHelp() {
        //display help on start (if internet is available)
        if (!NetworkUtils.isConnected(this)) {
            return;
        }
        int msg = 0;
        int startCount = Preferences.getInt(StringRes.key_app_start_count) + 1;
        Preferences.putInt(StringRes.key_app_start_count, startCount);
        switch (startCount) {
            case 3:
                msg = StringRes.help_swipe;
                break;
            case 4:
                if (App.is(App.CHINA_GADGETS)) {
                    msg = StringRes.help_shake;
                }
                break;
        }
        if (msg > 0) {
            AlertDialog.Builder builder = DialogUtils.createMessage(this, StringRes.help_title, msg);
            builder.setPositiveButton(android.R.string.ok, null);
            DialogUtils.show(builder);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is built first. The main menu is then inflated and its search item tinted
        // and wired to this activity as the query listener.
        boolean result = super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.main, menu);

        final MenuItem searchItem = menu.findItem(IdRes.action_search);
        IconTinter.tintMenuItem(searchItem, ColorRes.primaryForeground);
        searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            searchView.setQueryHint(getString(StringRes.search));
            searchView.setOnQueryTextListener(this);
            // Gaining focus notifies the current screen with SEARCH_OPEN and puts back the last
            // query without submitting it. Losing focus saves the typed text, unless
            // suppressQueryUpdate is set.
            searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    getCurrentScreen().notifyEvent(AppEvent.SEARCH_OPEN);
                    searchView.setQuery(lastSearchQuery, false);
                } else if (!suppressQueryUpdate) {
                    lastSearchQuery = searchView.getQuery().toString();
                }
            });
            // Clearing focus keeps the new search view from opening with the keyboard up.
            searchView.clearFocus();
        }

        return result;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Queries of one character or fewer are ignored but still reported as handled. A longer
        // query is tracked, then sent to an open results screen or pushes a new one. Clearing
        // focus afterwards makes the focus listener save the query.
        if (query.length() > 1) {
            Action.SEARCH.track(query);
            if (getCurrentScreen().getScreen() == Screen.SEARCH_RESULTS) {
                getCurrentScreen().deliverEvent(AppEvent.SEARCH_SUBMIT, new Intent().putExtra("text", query));
            } else {
                pushScreen(Screen.SEARCH_RESULTS.create().withText(query), getDefaultCenter(), true);
            }
            searchView.clearFocus();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default handling, so searching starts
        // only on submit.
        return false;
    }

    @Override
    public void onOffsetChanged(AppBarLayout app, int offset) {
        super.onOffsetChanged(app, offset);

        if (bottomNavigation != null) {
            // An offset of 0, -1 or -2 counts as an expanded app bar and shows the bar, while -3
            // or lower hides it. updateActionButtonState uses the same -3 limit for the floating
            // button.
            if (getAppBarOffset() > -3) {
                bottomNavigation.restoreBottomNavigation();
            } else {
                bottomNavigation.hideBottomNavigation();
            }
        }
        updateActionButtonState(getCurrentScreen());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registration happens only on tablets and is paired with the unregister call in onStop.
        if (isTablet()) {
            DeviceUtils.register(this);
        }
    }

    @Override
    protected void onStop() {
        if (isTablet()) {
            DeviceUtils.unregister(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels the shake, tracking and link-resolving requests that are still running, before
        // the base class tears down.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        updateActionButtonState(getCurrentScreen());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume only stores the start time. Later resumes show the rating dialog while
        // no rating is recorded, the device is online and the whole days since the start reach the
        // stored limit, or the resource default if none is stored. For example, start day 100,
        // today 107 and a limit of 7 show it.
        long startTime = Preferences.getLong(StringRes.key_app_rate_start_time);
        if (startTime == 0) {
            Preferences.putLong(StringRes.key_app_rate_start_time, System.currentTimeMillis());
        } else if (!Preferences.getBoolean(StringRes.key_app_is_rated, false) //rating not done
                && NetworkUtils.isConnected(this)
                && DateFormatter.toDays(new Date()) - DateFormatter.toDays(new Date(startTime)) >= Preferences.getInt(StringRes.key_app_max_days_without_rating, getResources().getInteger(IntegerRes.max_days_without_rating_initial))) {
            showDialog(DialogScreen.RATING);
        }
        dispatchPendingEvents();

        //reset if pending
        initialScreen = null;
        // A pending page from the launch intent takes priority. The current intent is handled as a
        // share or link only on a resume with no pending page.
        if (pendingScreen != null) {
            getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, pendingScreen.toIntent());
            pendingScreen = null;
        } else {
            handleIncomingIntent(getIntent());
        }

        // Opens a post from a push that arrived at launch, then clears the id so later resumes do
        // not open it again.
        if (pendingPostId > 0) {
            openPostById(pendingPostId);
            pendingPostId = -1;
        }
        updateBottomNavBadge();

        checkFacebookAppLinks();
    }

    private void dispatchPendingEvents() {
        // Only the first waiting intent of each kind is posted on each call.
        Iterator<Intent> pendingPages = AppEvent.SHOW_PAGE.handlePending();
        if (pendingPages.hasNext()) {
            postEvent(AppEvent.SHOW_PAGE, pendingPages.next());
        }
        Iterator<Intent> pendingScreens = AppEvent.SHOW_SCREEN.handlePending();
        if (pendingScreens.hasNext()) {
            postEvent(AppEvent.SHOW_SCREEN, pendingScreens.next());
        }
    }

    private void checkFacebookAppLinks() {
        // Without an application id there is nothing to query, so the deferred link lookup is
        // skipped.
        final String currentUrl = FacebookSdk.getApplicationId();
        if (currentUrl == null) {
            return;
        }
        try {
            // Each UI change is posted with runOnUiThread. Checks are substring tests and the
            // first match wins, so a link containing both "user-deals" and "post" opens the user
            // deals page, not a post. The try only catches errors thrown while the fetch is being
            // started.
            AppLinkData.fetchDeferredAppLinkData(this, currentUrl, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(final AppLinkData appLinkData) {
                    if (appLinkData == null) {
                        return;
                    }
                    if (matches(appLinkData, "userdeals") || matches(appLinkData, "user-deals")) {
                        runOnUiThread(() -> {
                            selectDrawerItem(DrawerItem.DEALS, getDefaultCenter());
                            getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_USER_DEALS.toIntent());
                        });

                    } else if (matches(appLinkData, "kostenloses")) {
                        runOnUiThread(() -> {
                            selectDrawerItem(DrawerItem.DEALS, getDefaultCenter());
                            getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_FREE_DEALS.toIntent());
                        });

                    } else if (matches(appLinkData, "bonusdeals") || matches(appLinkData, "bonus-deals")) {
                        runOnUiThread(() -> {
                            selectDrawerItem(DrawerItem.BONUS_DEALS, getDefaultCenter());
                            getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_BONUS_DEALS.toIntent());
                        });

                    } else if (matches(appLinkData, "beratung")) {
                        runOnUiThread(() -> {
                            selectDrawerItem(DrawerItem.CONSULTING, getDefaultCenter());
                        });

                    } else if (matches(appLinkData, "gutscheine")) {
                        runOnUiThread(() -> {
                            selectDrawerItem(DrawerItem.SHOPS, getDefaultCenter());
                        });

                    } else if (matches(appLinkData, "magazin")) {
                        runOnUiThread(() -> {
                            selectDrawerItem(DrawerItem.MAGAZINE, getDefaultCenter());
                        });

                    } else if (matches(appLinkData, "post")) {
                        final Long id = extractId(appLinkData);
                        if (id != null) {
                            runOnUiThread(() -> {
                                LinkRouter.openPost(id, MainActivity.this);
                            });
                        }
                    }
                }

                // Prefers the promotion code over the last path segment of the target URI. The
                // pattern takes the digits at the very end: "deal-4711" gives 4711, while
                // "post-12a" matches nothing and gives null, so no post opens.
                private Long extractId(AppLinkData appLinkData) {
                    final Pattern pattern = Pattern.compile("^.*?([0-9]+)$");
                    Matcher matcher = null;
                    if (appLinkData.getPromotionCode() != null) {
                        matcher = pattern.matcher(appLinkData.getPromotionCode());
                    } else if (appLinkData.getTargetUri() != null) {
                        matcher = pattern.matcher(appLinkData.getTargetUri().getLastPathSegment());
                    }
                    if (matcher != null && matcher.matches()) {
                        return Long.parseLong(matcher.toMatchResult().group(1));
                    }
                    return null;
                }

                // Tests for the fragment in the promotion code or anywhere in the target URI's
                // full string.
                private boolean matches(AppLinkData appLinkData, String urlPart) {
                    return (appLinkData.getPromotionCode() != null && appLinkData.getPromotionCode().contains(urlPart)) ||
                            (appLinkData.getTargetUri() != null && appLinkData.getTargetUri().toString().contains(urlPart));
                }
            });
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A push click comes without an action (NotificationClickResolverImpl); shares and links have one.
        boolean pushClick = intent != null && intent.getAction() == null;
        // handleIncomingIntent returns at once for an intent without an action, so a push click is
        // processed only by handlePushIntent.
        handleIncomingIntent(intent);
        if (pushClick) handlePushIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Lifts an orientation lock, such as the one onCreate sets for onboarding, once this
        // window has focus again on a tablet.
        if (hasFocus && isTablet() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            // restore support for different orientations
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * In portrait the margins are reset at once. The landscape insets need the detail pane's
     * width, so they wait for a LayoutCallback that runs once the layout is ready, and that
     * callback then tells the current screen the layout is done.
     */
    private void updateLayoutForOrientation() {

        updateSlidingContainerVisibility();

        if (!isLandscape()) {
            updateActionMargins(0);
        }
        new LayoutCallback(getMasterView()) {
            @Override
            protected boolean shouldRun() {
                return isLayoutReady();
            }

            @Override
            protected void onLayoutReady() {
                //inset action button and set sliding panel width in landscape
                if (isLandscape() && isDetailVisible()) {
                    // With an 800px detail pane, the bottom bar gets an 800px right margin and the
                    // action button leftMargin plus 800, keeping both inside the master pane.
                    updateActionMargins(getDetailView().getWidth());
                    if (slidingContainer != null) {
                        slidingContainer.setPanelWidth(getMasterView().getWidth());
                    }
                }
                if (getCurrentScreen() != null) {
                    getCurrentScreen().notifyEvent(AppEvent.ORIENTATION_CHANGE_LAYOUT_DONE);
                }
            }
        };
    }

    private void updateActionMargins(int margin) {
        if (bottomNavigation != null) {
            ((ViewGroup.MarginLayoutParams) bottomNavigation.getLayoutParams()).rightMargin = margin;
            bottomNavigation.requestLayout();
        }
        if (actionButton != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionButton.getLayoutParams();
            // The right margin is derived from the left one, so with a margin of 0 the button is
            // inset the same on both sides.
            params.rightMargin = params.leftMargin + margin;
            actionButton.requestLayout();
        }
    }

    private void updateSlidingContainerVisibility() {
        if (slidingContainer != null) {
            // The panel is shown only in landscape, and only while the detail pane shows post or
            // shop details. Otherwise it is GONE.
            slidingContainer.setPanelVisibility((isLandscape() && detailScreen != null
                    && (detailScreen.getShownScreen() == Screen.POST_DETAILS
                        || detailScreen.getShownScreen() == Screen.SHOP_DETAILS)) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected DrawerItem getInitialDrawerItem() {
        // A push covering more than one new post opens the feed, or the push results when the feed
        // is off, instead of a single post. Resetting pendingPostId stops onResume from also
        // opening one post. initialScreen's name must equal a DrawerItem name, or valueOf throws.
        if (pendingPostId > 0 && ContentCache.getPushNewPostIds().size() > 1) {
            pendingPostId = -1;
            return App.isFeedEnabled() ? DrawerItem.FEED : DrawerItem.PUSH_RESULTS;
        } else if (initialScreen != null) {
            return DrawerItem.valueOf(initialScreen.name());
        } else {
            return DrawerItem.DEALS;
        }
    }

    @Override
    protected void onScreenPushed(ScreenFragment fragment, Point center) {
        // The button state is updated before the base class handles the push, and pending events
        // are dispatched after it, once the new screen is in place.
        updateActionButtonState(fragment);
        super.onScreenPushed(fragment, center);
        dispatchPendingEvents();
    }

    @Override
    protected void onScreenSelected(ScreenFragment fragment, Point center) {
        if (bottomNavigation != null) {
            try {
                // Finds the tab named like the selected drawer item. A name with no BottomTab
                // throws in valueOf, and an undisplayed tab gives index -1. The catch logs either
                // failure. The empty notification clears the selected tab's badge.
                int index = bottomTabs.indexOf(BottomTab.valueOf(getSelectedDrawerItem().name()));
                if (index != bottomNavigation.getCurrentItem()) {
                    bottomNavigation.setCurrentItem(index, false);
                }
                bottomNavigation.setNotification("", index);
            } catch (Exception e) {
                AppLog.warn(e);
            }
        }
        updateBottomNavBadge();
        updateActionButtonState(fragment);
        super.onScreenSelected(fragment, center);
        dispatchPendingEvents();
    }

    @Override
    protected synchronized void onAppEvent(AppEvent event, Intent intent) {
        if (slidingContainer != null) {
            slidingContainer.onAppEvent(event, intent);
        }
        switch (event) {
            case LOGOUT:
            case LOGIN:
                // Login state is applied by the base class first, then both the detail and master
                // screens are notified.
                super.onAppEvent(event, intent);
                if (detailScreen != null) {
                    detailScreen.notifyEvent(event);
                }
                if (masterScreen != null) {
                    masterScreen.notifyEvent(event);
                }
                break;
            case SHOW_SCREEN: {
                // A screen with a drawer item of the same name is reached by selecting that item.
                // Submit forms are pushed onto the stack. A feed filter selects FEED and forwards
                // the intent as a page.
                Screen screen = (Screen) ScreenFragment.getTargetScreen(intent);
                if (screen == null) {
                    break;
                }
                Point center = ScreenFragment.getTransitionCenter(intent);
                switch (screen) {
                    case PAGE_FEED_FILTER:
                        selectDrawerItem(DrawerItem.FEED, center);
                        getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, intent);
                        break;
                    case SUBMIT_DEAL:
                    case SUBMIT_CONSULTATION:
                        pushScreen(screen.create(), center, true);
                        break;
                    default:
                        try {
                            selectDrawerItem(DrawerItem.valueOf(screen.name()), center);
                        } catch (IllegalArgumentException e) {
                            // screen has no drawer item, show it directly
                            AppLog.debugThrowable(e);
                            showScreen(screen.create(), center);
                        }
                        break;
                }
                break;
            }
            case DETAIL_SELECTED:
                // Only tablets react. "text" gives the list type and "item" the id. Shops show a
                // category, and bonus deals and posts fall back to a lookup by id alone when the
                // typed lookup returns null.
                if (slidingContainer != null) {
                    String type = intent.getStringExtra("text");
                    long id = intent.getLongExtra("item", 0L);
                    if (TextUtils.equals(type, "shops")) {
                        slidingContainer.showCategory(type, ContentCache.categoriesFor(type).get(id));
                        break;
                    }
                    if (TextUtils.equals(type, "my_bonus_deals")) {
                        MyBonusDeal deal = ContentCache.getBonusDeal(id);
                        slidingContainer.showBonusDeal(type, deal == null ? ContentCache.getBonusDealById(id) : deal);
                        break;
                    }
                    Post post = ContentCache.getPostById(type, id);
                    slidingContainer.showPost(type, post == null ? ContentCache.getPost(id) : post);
                }
                break;
            case REFRESH_FAVORITES:
                // Both panes get the refresh. The intent is also marked pending when neither DEALS
                // nor FAVORITES is selected, and always when there is no detail screen.
                if (detailScreen != null) {
                    detailScreen.deliverEvent(event, intent);
                    if (masterScreen != null) {
                        masterScreen.deliverEvent(event, intent);
                    }
                    if (getSelectedDrawerItem() != DrawerItem.DEALS && getSelectedDrawerItem() != DrawerItem.FAVORITES) {
                        event.setPending(intent);
                    }
                } else {
                    event.setPending(intent);
                }
                break;
            case PUSHED_POSTS_UPDATED:
                updateBottomNavBadge();
                break;
            case PUSH_DISABLED:
                // Warns about disabled push only while the user has not opted out and the activity
                // is ready. The negative button stores the opt-out.
                if (!Preferences.getBoolean(StringRes.key_push_disabled, false) && isReady()) {
                    AlertDialog.Builder builder = DialogUtils.createMessage(this, StringRes.app_error_default, StringRes.app_error_no_push);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setNegativeButton(StringRes.rate_dialog_disable, (dialog, which) -> Preferences.putBoolean(StringRes.key_push_disabled, true));
                    DialogUtils.show(builder);
                }
                break;
            case UPDATE_DEVICE:
                // The detail screen gets the device update, then the event falls through to the
                // base handling.
                if (detailScreen != null) {
                    detailScreen.deliverEvent(event, intent);
                }
                // fall through
            default:
                super.onAppEvent(event, intent);
                break;
        }
    }

    @Override
    protected Class<? extends DetailActivity> getDetailActivityClass(String type) {
        // Chat opens a profile, coupons and shops open shop details, and my bonus deals opens its
        // own screen. Every other type opens post details.
        switch (type) {
            case "chat":
                return PortraitProfileActivity.class;
            case "coupons":
            case "shops":
                return ShopDetailActivity.class;
            case "my_bonus_deals":
                return MyBonusDealDetailActivity.class;
            default:
                return PortraitPostDetailActivity.class;
        }
    }

    @Override
    public void onScreensChanged() {
        super.onScreensChanged();

        // Pending events and the button state are refreshed only while ActiveScreens reports the
        // screens as active.
        if (ActiveScreens.isActive()) {
            dispatchPendingEvents();
            updateActionButtonState(getCurrentScreen());
        }
    }

    private void updateActionButtonState(ScreenFragment fragment) {
        if (actionButton != null) {
            if (App.is(App.DEAL_DOCTOR)) {
                // switch description between deal submission and consultation
                final boolean isCommunityScreen = (getSelectedDrawerItem() == DrawerItem.CONSULTING
                        || getSelectedDrawerItem() == DrawerItem.COMMUNITY);
                actionButton.setContentDescription(getString(isCommunityScreen ? StringRes.menu_submit_consultation : StringRes.menu_submit_deal));
            }

            //hide action button when swiped up
            boolean show = (getAppBarOffset() > -3 && fragment != null && fragment.isActionButtonVisible());
            if (!fabAnimating && (actionButton.getVisibility() == (show ? View.GONE : View.VISIBLE))) {
                fabAnimating = true;
                ViewAnimations.slideVertically(actionButton, !show, 3, () -> fabAnimating = false);
            }
        }

        //show/hide bottom navigation bar
        if (bottomNavigation != null) {
            boolean hidden = true;
            // The bar is visible only at the top level, with an empty back stack, and only when
            // the selected drawer item has a displayed tab. In every other case it is hidden.
            if (getSelectedDrawerItem() != null && getNavigator().getBackStackCount() == 0) {
                try {
                    int index = bottomTabs.indexOf(BottomTab.valueOf(getSelectedDrawerItem().name()));
                    if (index > -1) {
                        hidden = false;
                        bottomNavigation.setVisibility(View.VISIBLE);
                    }
                } catch (IllegalArgumentException e) {
                    AppLog.warn(e);
                }
            }
            if (hidden) {
                bottomNavigation.setVisibility(View.GONE);
            }
        }
    }

    private void trackPushOpened(String pushId, Intent intent, long postId) {
        // The push-open event is sent only for a registered device, and its errors are just
        // logged. The click is tracked with a label only when the intent carries a non-empty
        // "text" extra.
        if (DeviceDao.isRegistered()) {
            disposables.add(repository.createDeviceEvent(DeviceDao.getDeviceId(), "push_opened", pushId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {}, AppLog::error));

        }
        if (intent.getExtras() != null && !TextUtils.isEmpty(intent.getExtras().getString("text"))) {
            Action.PUSH_CLICKED.track(Post.trackingLabel(postId, intent.getExtras().getString("text")));
        }
    }

    private void openPostById(long id) {
        // Before the activity is ready, the id is stored for later. A cached post is opened from
        // the "global_posts" list, and an uncached one goes through LinkRouter. An id of 0 opens
        // the feed, or the push results when the feed is off.
        if (!isReady()) {
            pendingPostId = id;

        } else if (id != 0) {
            ContentCache.removePushNewPost(id);
            Post post = ContentCache.getPost(id);
            if (post != null) {
                ContentCache.storePosts("global_posts", new PostWrapper(post));
                startActivity(createIntent(PostDetailActivity.class)
                        .putExtra("item", id)
                        .putExtra("text", "global_posts"));
            } else {
                LinkRouter.openPost(id, this);
            }

        } else if (App.isFeedEnabled()) {
            selectDrawerItem(DrawerItem.FEED, null);
        } else {
            selectDrawerItem(DrawerItem.PUSH_RESULTS, null);
        }
    }

    private void updateBottomNavBadge() {
        // Shows the unread push count on the feed tab only while the feed is on and not selected.
        // A count of 0 sets an empty string, which clears the badge.
        if (bottomNavigation != null && App.isFeedEnabled() && getSelectedDrawerItem() != DrawerItem.FEED) {
            int unread = ContentCache.getPushNewPostCount();
            bottomNavigation.setNotification(unread > 0 ? String.valueOf(unread) : "", bottomTabs.indexOf(BottomTab.FEED));
        }
    }

    /**
     * handles intents initiated when shared from other Apps or opened deeplink
     */
    private void handleIncomingIntent(final Intent intent) {
        // An intent that arrives before the activity is ready is stored with setIntent, and
        // onResume handles it again later. Actions other than VIEW and SEND are ignored, but their
        // action is still cleared.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (isReady()) {
            switch (intent.getAction()) {
                case Intent.ACTION_VIEW:
                    handleIntentData(intent);
                    break;
                case Intent.ACTION_SEND:
                    handleSharedContent(intent);
                    break;
            }
            // to avoid handling intent twice
            intent.setAction(null);

        } else {
            setIntent(intent);
        }
    }

    private void handleSharedContent(Intent intent) {
        final String url;
        // The shared URL comes from the intent data, or else from EXTRA_TEXT or EXTRA_STREAM; with
        // neither, an error dialog appears.
        if (intent.getData() != null) {
            url = intent.getData().toString();
        } else if (intent.getExtras() != null) {
            // EXTRA_TEXT wins over EXTRA_STREAM when both exist. A stream value is turned into its
            // string form.
            Object extra = intent.getExtras().get(intent.hasExtra(Intent.EXTRA_TEXT) ? Intent.EXTRA_TEXT : Intent.EXTRA_STREAM);
            url = extra != null ? extra.toString() : null;
        } else {
            url = null;
        }
        if (url != null) {
            // A submit form already on top is popped, so only one stays on the stack.
            if (getCurrentScreen() != null && getCurrentScreen().getScreen() == Screen.SUBMIT_DEAL) {
                getNavigator().popBackStack();
            }
            pushScreen(Screen.SUBMIT_DEAL.create().withText(url), null, true);
        } else {
            //show dialog so user knows it didn't work
            DialogUtils.showShareError(this);
        }
    }

    private void handleUrl(String url) {
        // Checks run in order and the first match wins. matches() needs the whole URL to match, so
        // ".../magazin/" selects the magazine but ".../magazin/some-article" falls through to
        // LinkRouter.openUrl. The user-deals pattern accepts "/user-deals", "/user-deals/" and
        // "/user-deals/deals/".
        final long postId = Post.parseId(url);
        if (postId > 0) {
            //open in app
            startActivity(createIntent(PostDetailActivity.class).putExtra("item", postId)
                    .putExtra("text", "bonus_deals"));
        } else if (url.contains("/bonus-deals")) {
            selectDrawerItem(DrawerItem.BONUS_DEALS, null);

        } else if (url.matches(".*?/schnaeppchen-uebersicht/?")) {
            selectDrawerItem(DrawerItem.DEALS, null);
            getMainScreen().deliverEvent(AppEvent.SHOW_PAGE,
                    (App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS) ? Screen.PAGE_CATEGORIZED_DEALS : Screen.PAGE_DEALS).toIntent());

        } else if (url.matches(".*?/user-deals/?(deals)?/?")
                || url.matches(".*?/einsendung/?")) {
            if (App.is(App.MY_TOP_DEALS)) {
                selectDrawerItem(DrawerItem.USER_DEALS, null);
            } else {
                selectDrawerItem(DrawerItem.DEALS, null);
                getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_USER_DEALS.toIntent());
            }

        } else if (url.matches(".*?/kostenloses/?")) {
            selectDrawerItem(DrawerItem.DEALS, null);
            getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_FREE_DEALS.toIntent());

        } else if (url.matches(".*?/magazin/?")) {
            selectDrawerItem(DrawerItem.MAGAZINE, null);
            getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_MAGAZINE.toIntent());

        } else if (url.matches(".*?/beratung/?")) {
            selectDrawerItem(DrawerItem.CONSULTING, null);

        } else if (url.matches(".*?/schnaeppchen-newsletter/?")) {
            LinkRouter.openExternal(url, this);

        } else {
            LinkRouter.openUrl(url, this);
        }
    }

    private void handleIntentData(Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        final String uriString = intent.getData().toString();
        String appScheme = getString(StringRes.app_scheme);

        // Every opened URL is tracked before it is routed.
        Action.OPEN_URL.track(uriString);
        // App-scheme links are routed by host. URLs starting with the goto prefix are resolved
        // through the repository first and then routed as plain URLs, and they open externally if
        // resolving fails. All other URLs are routed directly.
        if (uriString.startsWith(appScheme)) {
            openPageForUriHost(uriString);
        } else if (uriString.startsWith(getString(StringRes.app_goto_url))) {
            DisposableSingleObserver<String> observer = new DisposableSingleObserver<String>() {
                @Override
                public void onSuccess(String link) {
                    handleUrl(link);
                }

                @Override
                public void onError(Throwable e) {
                    AppLog.error(e);
                    LinkRouter.openExternal(uriString, MainActivity.this);
                }
            };
            repository.resolveLink(uriString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
            disposables.add(observer);

        } else {
            //open the link within our app
            handleUrl(uriString);
        }
    }

    private void openPageForUriHost(String uriString) {
        try {
            URI uri = new URI(uriString);
            // Hosts not listed here, and a link without a host, are ignored.
            switch (String.valueOf(uri.getHost())) {
                case "deals":
                    selectDrawerItem(DrawerItem.DEALS, null);
                    getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_DEALS.toIntent());
                    break;
                case "topdeals":
                    selectDrawerItem(DrawerItem.TOP_DEALS, null);
                    getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_TOP_DEALS.toIntent());
                    break;
                case "magazin":
                    selectDrawerItem(DrawerItem.MAGAZINE, null);
                    getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_MAGAZINE.toIntent());
                    break;
                case "beratung":
                    selectDrawerItem(DrawerItem.CONSULTING, null);
                    break;
                case "myfeed":
                    selectDrawerItem(DrawerItem.FEED, null);
                    getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_FEED.toIntent());
                    break;
                case "userdeals":
                    selectDrawerItem(DrawerItem.USER_DEALS, null);
                    getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_USER_DEALS.toIntent());
                    break;
                case "kostenloses":
                    selectDrawerItem(DrawerItem.DEALS, null);
                    getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_FREE_DEALS.toIntent());
                    break;
            }
        } catch (URISyntaxException e) {
            // A URI that cannot be parsed is only logged, and nothing opens.
            AppLog.error(e);
        }
    }

    private void handlePushIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        // The extra is removed so the same notification intent cannot open the post again. Without
        // a post id the click is tracked without a label, and openPostById(0) shows the feed or
        // push results.
        long newPostId = intent.getExtras().getLong("item", 0);
        intent.removeExtra("item");
        if (newPostId > 0) {
            trackPushOpened(intent.getExtras().getString("push_id", ""), intent, newPostId);
        } else {
            Action.PUSH_CLICKED.track();
        }
        //update incoming post if starting from notification while activity is alive
        openPostById(newPostId);
    }

    @Override
    public void setActionButtonIcon(final int resId) {
        if (actionButton != null) {
            // Loads the drawable with the current theme, so themed attributes in it resolve.
            actionButton.setImageDrawable(AppContext.getDrawable(resId, getTheme()));
        }
    }

    @Override
    public void setActionButtonClickListener(View.OnClickListener onClickListener) {
        if (actionButton != null) {
            actionButton.setOnClickListener(onClickListener);
        }
    }

    @Override
    protected void prepareDetailIntent(Intent intent) {
        // Tells the detail activity whether the tablet's sliding panel had its comments open, so
        // the same state carries over. On phones the value is false.
        intent.putExtra("open_comments", slidingContainer != null && slidingContainer.isCommentsOpen());
    }

    @Override
    protected boolean handleDrawerItem(IDrawerItem item, Point center) {
        // Returning false leaves selection to the base class, while true means this method handled
        // it. Selecting DEALS or COMMUNITY again while on the main screen resets its page instead.
        // The deal sub-items first select their DEALS parent if needed. MY_TOP_DEALS gives
        // BONUS_DEALS back to the base class, while MONSTER_DEALZ maps it to the personal bonus
        // page.
        switch ((DrawerItem)item) {
            case DEALS:
                if (getSelectedDrawerItem() == DrawerItem.DEALS && getMainScreen() != null && getMainScreen() == getCurrentScreen()) {
                    getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, (App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ)
                            ? Screen.PAGE_CATEGORIZED_DEALS : Screen.PAGE_DEALS).toIntent());
                    highlightDrawerItem(item);
                } else {
                    return false;
                }
                break;
            case BONUS_DEALS:
                if (App.is(App.MY_TOP_DEALS)) {
                    return false;
                }
            case MY_BONUS_DEALS:
            case TOP_DEALS:
            case USER_DEALS:
                // expand parent first
                if (getSelectedDrawerItem() != DrawerItem.DEALS || getMainScreen() != getCurrentScreen()) {
                    // The parent is selected first so getMainScreen() is the deals container that
                    // receives the SHOW_PAGE below.
                    selectDrawerItem(DrawerItem.DEALS, center);
                }
                //handle expanded nav item
                Screen screen = null;
                switch ((DrawerItem)item) {
                    case BONUS_DEALS:
                        if (App.is(App.MONSTER_DEALZ)) {
                            Action.NAVIGATETO_BONUSDEALS_VIA_DRAWER.track();
                            screen = Screen.PAGE_MY_BONUS_DEALS;
                        } else {
                            Action.NAVIGATETO_BONUSDEALS_VIA_DRAWER.track();
                            screen = Screen.PAGE_BONUS_DEALS;
                        }
                        break;
                    case MY_BONUS_DEALS:
                        screen = Screen.PAGE_MY_BONUS_DEALS;
                        break;
                    case TOP_DEALS:
                        screen = Screen.PAGE_TOP_DEALS;
                        break;
                    case USER_DEALS:
                        screen = Screen.PAGE_USER_DEALS;
                        break;
                }
                if (screen != null) {
                    highlightDrawerItem(item);
                    getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, screen.toIntent());
                }
                break;
            case CONSULTING:
                Action.NAVIGATETO_CONSULTING_VIA_DRAWER.track();
                if (getSelectedDrawerItem() != DrawerItem.COMMUNITY || getMainScreen() != getCurrentScreen()) {
                    // Consulting is a page inside the community screen, so COMMUNITY is selected
                    // first when it is not already showing.
                    selectDrawerItem(DrawerItem.COMMUNITY, center);
                }
                highlightDrawerItem(item);
                getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, Screen.PAGE_CONSULTING.toIntent());
                break;
            case COMMUNITY:
                if (getSelectedDrawerItem() == DrawerItem.COMMUNITY && getMainScreen() != null && getMainScreen() == getCurrentScreen()) {
                    // Tapping community again shows the chat page when chat is on, otherwise the
                    // comments page.
                    getMainScreen().deliverEvent(AppEvent.SHOW_PAGE, (App.isChatEnabled() ? Screen.PAGE_SOCKET_CHAT : Screen.PAGE_COMMENTS).toIntent());
                    highlightDrawerItem(item);
                } else {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void initToolbarLogo(View view) {
        view.setOnClickListener(v -> getCurrentScreen().notifyEvent(AppEvent.HOME_CLICKED));
        if (App.is(App.CHINA_GADGETS)) {
            // switch branding banner
            int branding;
            // Picks a branding image by API language, using the default image for "de" and for any
            // unknown language. getIdentifier returns 0 when the image is missing, and then the
            // logo is left unchanged.
            switch (ApiConfig.getLanguage()) {
                case "en":
                    branding = getResources().getIdentifier("branding_com", "drawable", getPackageName());
                    break;
                case "es":
                    branding = getResources().getIdentifier("branding_es", "drawable", getPackageName());
                    break;
                case "de":
                default:
                    branding = getResources().getIdentifier("branding", "drawable", getPackageName());
                    break;
            }
            if (branding != 0) {
                ((ImageView)view).setImageResource(branding);
            }
        }
    }
}
