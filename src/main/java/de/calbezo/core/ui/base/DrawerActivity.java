package de.calbezo.core.ui.base;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.res.R;
import app.res.StringRes;

/**
 * An activity with the navigation drawer. The drawer shows the displayed items of
 * Config.drawerItems; selecting one asks Config.drawerStrategy first, then handleDrawerItem, and
 * otherwise shows the item's screen.
 */
public abstract class DrawerActivity extends ToolbarActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private IDrawerItem selectedDrawerItem;

    /** The item selected when the activity starts. */
    protected IDrawerItem getInitialDrawerItem() {
        return Config.drawerItems.length > 0 ? Config.drawerItems[0] : null;
    }

    /** Lets the activity handle an item itself; true when it did. */
    protected boolean handleDrawerItem(IDrawerItem item, Point center) {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        if (drawerLayout != null && getToolbar() != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(),
                    StringRes.navigation_drawer_open, StringRes.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }
        if (navigationView != null) {
            for (IDrawerItem item : Config.drawerItems) {
                MenuItem menuItem = item.getMenuItem(navigationView);
                if (menuItem != null) {
                    menuItem.setVisible(item.isDisplayed());
                }
            }
            navigationView.setNavigationItemSelectedListener(menuItem -> {
                IDrawerItem item = Config.drawerItemResolver != null ? Config.drawerItemResolver.resolve(menuItem) : null;
                closeDrawer();
                if (item != null) {
                    selectDrawerItem(item, getDefaultCenter());
                }
                return item != null;
            });
            if (navigationView.getHeaderCount() > 0 && Config.drawerStrategy != null) {
                View header = getHeaderView();
                Config.drawerStrategy.attachHeader(this, header.getWidth(), header.getHeight());
                Config.drawerStrategy.bindHeaderClick(this);
                Config.drawerStrategy.refreshHeader(this);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected boolean hasUpNavigation() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Selects a drawer item as the user would: the drawer strategy, then handleDrawerItem may take
     * it; otherwise the item's screen becomes the main screen.
     */
    public void selectDrawerItem(IDrawerItem item, Point center) {
        if (item == null) {
            return;
        }
        if (Config.drawerStrategy != null && Config.drawerStrategy.onItemSelected(this, item, center)) {
            return;
        }
        if (handleDrawerItem(item, center)) {
            return;
        }
        IScreen screen;
        try {
            screen = item.getScreen();
        } catch (IllegalArgumentException noScreen) {
            return;
        }
        if (screen != null) {
            selectedDrawerItem = item;
            highlightDrawerItem(item);
            selectScreen(screen.create(), center);
        }
    }

    /** Makes a screen the main screen, as its drawer item does; the origin is where the user tapped. */
    public void selectScreen(de.calbezo.core.ui.fragment.ScreenFragment fragment, Point center) {
        showScreen(fragment, center);
    }

    /** Shows a screen; the origin is where the user tapped. */
    public void showScreen(de.calbezo.core.ui.fragment.ScreenFragment fragment, Point center) {
        if (center != null) {
            fragment.withIntent(new Intent().putExtra("origin_x", center.x).putExtra("origin_y", center.y));
        }
        showScreen(fragment);
    }

    /** Marks an item in the drawer without showing its screen. */
    public void highlightDrawerItem(IDrawerItem item) {
        if (navigationView != null && item != null) {
            navigationView.setCheckedItem(item.getMenuItemId());
        }
    }

    /** The item whose screen is the main screen. */
    public IDrawerItem getSelectedDrawerItem() {
        return selectedDrawerItem;
    }

    /** Starts an activity of the given class showing the item's screen. */
    public void startContainer(IDrawerItem item, Class<? extends ContainerActivity> containerClass) {
        Intent intent = createIntent(containerClass).putExtras(item.toIntent());
        IScreen screen = item.getScreen();
        if (screen != null) {
            intent.putExtras(screen.toIntent());
        }
        startActivity(intent);
    }

    public View getHeaderView() {
        return navigationView != null && navigationView.getHeaderCount() > 0 ? navigationView.getHeaderView(0) : null;
    }

    /** The centre of the drawer header, where a screen opened from it starts. */
    public Point getHeaderPosition() {
        View header = getHeaderView();
        if (header == null) {
            return getDefaultCenter();
        }
        int[] location = new int[2];
        header.getLocationInWindow(location);
        return new Point(location[0] + header.getWidth() / 2, location[1] + header.getHeight() / 2);
    }

    /** A point on the toolbar's middle line. */
    public Point toPoint(int x) {
        return new Point(x, getToolbarHeight() / 2);
    }

    /** The centre of the content, where screens start without another origin. */
    public Point getDefaultCenter() {
        View root = getRootLayout();
        return root != null ? new Point(root.getWidth() / 2, root.getHeight() / 2) : new Point();
    }

    @Override
    protected void onAppEvent(AppEvent event, Intent intent) {
        if (Config.drawerStrategy != null && getHeaderView() != null) {
            Config.drawerStrategy.onAppEvent(this, event, intent);
        }
        switch (event) {
            case CHECK_DRAWER_ITEM:
                if (intent != null) {
                    highlightDrawerItem(Config.drawerItemAt(intent.getIntExtra("drawer_item", -1)));
                }
                break;
            case LOGIN:
            case LOGOUT:
            case UPDATE_USER:
                break;
            default:
                super.onAppEvent(event, intent);
                break;
        }
    }
}
