package de.calbezo.core.ui.base;

import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

/**
 * An entry of the navigation drawer. The app's enum implements it; ordinal() is the number
 * toIntent stores under "drawer_item".
 */
public interface IDrawerItem {

    MenuItem getMenuItem(NavigationView navigationView);

    int getMenuItemId();

    IScreen getScreen();

    boolean isDisplayed();

    Intent toIntent();

    int ordinal();

    String name();
}
