/*
 * Lists the screens that are shown as dialogs. createDialog builds a new dialog fragment for each
 * constant, while create, the full-screen path of IScreen, is not supported. toIntent writes the
 * constant's ordinal under "screen", the same key that Screen.toIntent uses.
 */
package de.calbezo.app.base;

import android.content.Intent;
import android.graphics.Point;

import de.calbezo.app.account.LoginDialog;
import de.calbezo.app.account.RegisterDialog;
import de.calbezo.app.account.LogoutDialog;
import de.calbezo.app.main.CategoryPickerDialog;
import de.calbezo.app.main.RatingDialog;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.fragment.ImageDialog;
import de.calbezo.core.ui.fragment.ScreenFragment;

public enum DialogScreen implements IScreen {
    LOGIN,
    REGISTER,
    ACCOUNT,
    RATING,
    IMAGE,
    CATEGORIES;

    @Override
    public ScreenFragment create() {
        // Dialog screens have no full-screen fragment; callers must use createDialog.
        throw new UnsupportedOperationException();
    }

    @Override
    public BaseDialogFragment createDialog() {
        switch (this) {
            case LOGIN:
                return new LoginDialog();
            case REGISTER:
                return new RegisterDialog();
            case ACCOUNT:
                return new LogoutDialog();
            case RATING:
                return new RatingDialog();
            case IMAGE:
                return new ImageDialog();
            case CATEGORIES:
                return new CategoryPickerDialog();
            default:
                throw new Error();
        }
    }

    @Override
    public Intent toIntent() {
        // The ordinal follows declaration order, so reordering constants changes the value that an
        // intent carries.
        return new Intent().putExtra("screen", ordinal());
    }

    /**
     * The origin point is ignored; this returns the same intent as toIntent().
     */
    public Intent toIntent(Point origin) {
        return toIntent();
    }
}
