package de.calbezo.core.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

/**
 * A popup menu of actions that shows the icons of its items beside their titles.
 */
public class ActionPopupMenu extends PopupMenu {

    @SuppressLint("RestrictedApi")
    public ActionPopupMenu(Context context, View anchor) {
        super(context, anchor);
        if (getMenu() instanceof MenuBuilder) {
            ((MenuBuilder) getMenu()).setOptionalIconsVisible(true);
        }
    }
}
