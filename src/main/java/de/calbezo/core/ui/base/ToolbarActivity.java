package de.calbezo.core.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import app.res.R;

import de.calbezo.core.api.BooleanRes;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.fragment.ScreenFragment;

/**
 * An activity with a toolbar over a container of screens. Events posted to it (postEvent) are
 * handled in onAppEvent while it is in the foreground, and kept until it returns otherwise; the
 * default handing passes them to its screens.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    private final List<Object[]> queuedEvents = new ArrayList<>();
    private final Navigator navigator = new Navigator();
    private Toolbar toolbar;
    private boolean active;

    /** Shows screens and dialogs of this activity. */
    public class Navigator {

        /** Shows a dialog screen as a dialog and any other screen in this activity. */
        public void show(IScreen screen) {
            BaseDialogFragment dialog;
            try {
                dialog = screen.createDialog();
            } catch (UnsupportedOperationException notADialog) {
                showScreen(screen.create());
                return;
            }
            showDialog(dialog);
        }

        public void show(BaseDialogFragment dialog) {
            showDialog(dialog);
        }

        public void showDialog(BaseDialogFragment dialog) {
            ToolbarActivity.this.showDialog(dialog);
        }

        /** The screens pushed over the current main screen. */
        public int getBackStackCount() {
            return getSupportFragmentManager().getBackStackEntryCount();
        }

        public void popBackStack() {
            getSupportFragmentManager().popBackStack();
        }
    }

    // ---------------------------------------------------------------------------------------
    // sizes

    /** The height of a toolbar: the theme's action bar size, 56 dp without one. */
    public static int getToolbarHeight() {
        Context context = AppContext.getContext();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        TypedValue value = new TypedValue();
        if (context != null && context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, resources.getDisplayMetrics());
        }
        return (int) (56 * resources.getDisplayMetrics().density);
    }

    public static int getStatusBarHeight() {
        Resources resources = AppContext.getContext() != null ? AppContext.getContext().getResources() : Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    // ---------------------------------------------------------------------------------------
    // hooks

    protected int getLayoutRes() {
        return R.layout.activity_toolbar;
    }

    /** Requests window features; runs before the content view is set. */
    protected void requestFeatures() {
    }

    /** Looks up the views of the layout and sets up the toolbar. */
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (getSupportActionBar() == null) {
                setSupportActionBar(toolbar);
            }
            if (getSupportActionBar() != null && hasUpNavigation()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // the logo shows Config.titleRes or what initToolbarLogo gives it; without either the
            // toolbar keeps its text title
            ImageView logo = new ImageView(this);
            logo.setImageResource(Config.titleRes);
            initToolbarLogo(logo);
            if (logo.getDrawable() != null) {
                logo.setAdjustViewBounds(true);
                toolbar.addView(logo, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }
            refreshToolbar();
        }
    }

    /** Sets up the logo the toolbar shows instead of the title (Config.titleRes or its own image). */
    protected void initToolbarLogo(View view) {
    }

    /** Whether the toolbar shows an up arrow; the main activity has none. */
    protected boolean hasUpNavigation() {
        return Config.mainActivityClass != getClass();
    }

    /** The icon of the toolbar's navigation button; 0 keeps the theme's up arrow. */
    protected int getNavigationIconRes() {
        return 0;
    }

    /** The colour resource of the toolbar's title and icons. */
    public int getToolbarColor() {
        return R.color.primaryForeground;
    }

    /** Applies the navigation icon and the toolbar colour. */
    protected void refreshToolbar() {
        if (toolbar == null) {
            return;
        }
        int color = ContextCompat.getColor(this, getToolbarColor());
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        if (getNavigationIconRes() != 0) {
            toolbar.setNavigationIcon(getNavigationIconRes());
        }
        Drawable icon = toolbar.getNavigationIcon();
        if (icon != null) {
            icon = DrawableCompat.wrap(icon).mutate();
            DrawableCompat.setTint(icon, color);
            toolbar.setNavigationIcon(icon);
        }
    }

    // ---------------------------------------------------------------------------------------
    // life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestFeatures();
        super.onCreate(savedInstanceState);
        ActiveScreens.onCreated(this);
        setContentView(getLayoutRes());
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        ActiveScreens.onResumed(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // events that arrived while in the background, then the ones nobody could take
        List<Object[]> queued = new ArrayList<>(queuedEvents);
        queuedEvents.clear();
        for (Object[] event : queued) {
            onAppEvent((AppEvent) event[0], (Intent) event[1]);
        }
        for (AppEvent event : AppEvent.values()) {
            if (event != AppEvent.SHOW_PAGE && event != AppEvent.SHOW_SCREEN) {
                for (Intent intent : event.takePending()) {
                    onAppEvent(event, intent);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        active = false;
        ActiveScreens.onPaused(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ActiveScreens.onDestroyed(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** In the foreground. */
    public boolean isActive() {
        return active;
    }

    /** Neither finishing nor destroyed. */
    public boolean isRunning() {
        return !isFinishing() && !isDestroyed();
    }

    /** In the foreground, so screens and dialogs may change. */
    public boolean isReady() {
        return active && !isFinishing();
    }

    // ---------------------------------------------------------------------------------------
    // events

    /** Handles the event now when in the foreground, else when the activity returns. */
    public void postEvent(AppEvent event, Intent intent) {
        if (active) {
            onAppEvent(event, intent);
        } else if (!isFinishing()) {
            queuedEvents.add(new Object[]{event, intent});
        }
    }

    public void postEvent(AppEvent event) {
        postEvent(event, null);
    }

    /** Passes the event to the screens of this activity. */
    protected void onAppEvent(AppEvent event, Intent intent) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScreenFragment) {
                ((ScreenFragment) fragment).deliverEvent(event, intent);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // screens

    /** Shows a screen in the container of this activity. */
    public void showScreen(ScreenFragment fragment) {
        replaceFragment(fragment, R.id.container);
    }

    /** Shows the screen an intent names ("screen"), with the intent's extras as arguments. */
    public void showScreen(Intent intent) {
        IScreen screen = ScreenFragment.getTargetScreen(intent);
        if (screen != null) {
            showScreen(screen.create().withIntent(intent));
        }
    }

    public void replaceFragment(Fragment fragment, int containerId) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.isStateSaved()) {
            manager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().replace(containerId, fragment).commitNow();
        }
    }

    /** Whether a screen was pushed over the main screen and can be popped. */
    public boolean isPushedScreen(ScreenFragment fragment) {
        return false;
    }

    /** A screen came to the front: the toolbar shows its title and subtitle. */
    public void onScreenShown(ScreenFragment fragment) {
        if (getSupportActionBar() != null) {
            if (fragment.getTitle() != null) {
                getSupportActionBar().setTitle(fragment.getTitle());
            }
            getSupportActionBar().setSubtitle(fragment.getSubtitle());
        }
    }

    /** Closes a screen; the default ends the activity. */
    public void closeScreen(ScreenFragment fragment) {
        closeScreen();
    }

    public void closeScreen() {
        finish();
    }

    public void showDialog(BaseDialogFragment dialog) {
        if (dialog != null && !getSupportFragmentManager().isStateSaved()) {
            dialog.show(getSupportFragmentManager(), dialog.getDialogTag());
        }
    }

    public void showDialog(IScreen screen) {
        showDialog(screen.createDialog());
    }

    public Navigator getNavigator() {
        return navigator;
    }

    // ---------------------------------------------------------------------------------------
    // helpers

    public Toolbar getToolbar() {
        return toolbar;
    }

    public Intent createIntent(Class<?> activityClass) {
        return new Intent(this, activityClass);
    }

    /** The filter key the activity was started with ("filter"). */
    public String getFilterExtra() {
        return getIntent() != null ? getIntent().getStringExtra("filter") : null;
    }

    /** The view the layout's content hangs from. */
    public View getRootLayout() {
        ViewGroup content = findViewById(android.R.id.content);
        return content != null && content.getChildCount() > 0 ? content.getChildAt(0) : content;
    }

    /** The height of the system bar under the content. */
    public int getBottomInset() {
        return AppContext.getBottomInset(this);
    }

    public boolean isTablet() {
        return getResources().getBoolean(BooleanRes.is_tablet);
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Wide enough for a list and its details side by side. */
    public boolean isWideLayout() {
        return isTablet() && isLandscape();
    }

    public void showErrorMessage(int messageRes) {
        Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
    }
}
