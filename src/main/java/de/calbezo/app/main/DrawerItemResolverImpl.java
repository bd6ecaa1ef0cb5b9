/*
 * Maps a navigation menu item to its DrawerItem through DrawerItem.valueOf(MenuItem).
 */
package de.calbezo.app.main;

import android.view.MenuItem;

import de.calbezo.app.base.DrawerItem;
import de.calbezo.core.ui.base.Config;

class DrawerItemResolverImpl implements Config.DrawerItemResolver {

    @Override
    public DrawerItem resolve(MenuItem item) {
        return DrawerItem.valueOf(item);
    }
}
