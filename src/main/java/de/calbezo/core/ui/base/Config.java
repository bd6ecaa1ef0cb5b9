package de.calbezo.core.ui.base;

import android.content.Intent;
import android.graphics.Point;
import android.view.MenuItem;

/**
 * What the app hands the UI layer at start-up: its screens and drawer items, the hooks that
 * resolve menu items and cache durations, and the drawer behaviour.
 */
public final class Config {

    /** How long a list's cached content stays fresh, per list key. */
    public static ListCacheResolver listCacheResolver;

    /** Maps a tapped navigation menu item to its drawer item. */
    public static DrawerItemResolver drawerItemResolver;

    /** Header and item handling of the navigation drawer. */
    public static DrawerStrategy drawerStrategy;

    /** Every screen, indexed by the ordinal that an intent's "screen" extra carries. */
    public static IScreen[] screens = new IScreen[0];

    /** Every drawer item, indexed by the ordinal that an intent's "drawer_item" extra carries. */
    public static IDrawerItem[] drawerItems = new IDrawerItem[0];

    /** The activity that hosts the drawer; detail and container activities return to it. */
    public static Class<?> mainActivityClass;

    /** A drawable shown as the toolbar's title instead of text; 0 keeps the text title. */
    public static int titleRes;

    /** The submit action of the main screens; false hides the action button everywhere. */
    public static boolean featureEnabled = true;

    private Config() {
    }

    public interface ListCacheResolver {
        long getCacheDuration(String listKey);
    }

    public interface DrawerItemResolver {
        IDrawerItem resolve(MenuItem item);
    }

    public interface DrawerStrategy {
        void bindHeaderClick(DrawerActivity activity);

        void attachHeader(DrawerActivity activity, int shortcutWidth, int shortcutHeight);

        void refreshHeader(DrawerActivity activity);

        void onAppEvent(DrawerActivity activity, AppEvent event, Intent intent);

        boolean onItemSelected(DrawerActivity activity, IDrawerItem item, Point clickPoint);
    }

    /** The screen whose ordinal an intent carries under "screen", or null. */
    public static IScreen screenAt(int ordinal) {
        return ordinal >= 0 && ordinal < screens.length ? screens[ordinal] : null;
    }

    /** The drawer item whose ordinal an intent carries under "drawer_item", or null. */
    public static IDrawerItem drawerItemAt(int ordinal) {
        return ordinal >= 0 && ordinal < drawerItems.length ? drawerItems[ordinal] : null;
    }
}
