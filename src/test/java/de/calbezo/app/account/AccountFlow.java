package de.calbezo.app.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.ui.base.DrawerActivity;
import de.calbezo.core.ui.fragment.BaseDialogFragment;

/** Steps of the account tests: the started app, its drawer header and its dialogs. */
public final class AccountFlow {

    private AccountFlow() {
    }

    /** Launches the app with no one logged in and waits for the first list. */
    public static DrawerActivity launch() throws Exception {
        return de.calbezo.app.main.MainScreens.launch();
    }

    /** Taps the drawer header, as a user opens the login (or the account). */
    public static void tapHeader(DrawerActivity activity) throws Exception {
        activity.getHeaderView().findViewById(R.id.llDrawerHeader).performClick();
        AppRunner.waitFor("the header's answer", 5000, () -> true);
    }

    /** The dialog fragment of the given type that is shown, or null. */
    public static <T extends BaseDialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((BaseDialogFragment) f).getDialog() != null
                    && ((BaseDialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static <T extends BaseDialogFragment> T waitForDialog(FragmentActivity activity, Class<T> type) throws Exception {
        AppRunner.waitFor(type.getSimpleName(), 5000, () -> dialog(activity, type) != null);
        return dialog(activity, type);
    }

    public static void type(Dialog dialog, int fieldId, String text) {
        ((EditText) dialog.findViewById(fieldId)).setText(text);
    }

    public static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
    }

    /** The error shown at a field (its TextInputLayout's, or its own). */
    public static CharSequence errorAt(Dialog dialog, int fieldId) {
        View field = dialog.findViewById(fieldId);
        View parent = (View) field.getParent();
        while (parent != null) {
            if (parent instanceof com.google.android.material.textfield.TextInputLayout) {
                return ((com.google.android.material.textfield.TextInputLayout) parent).getError();
            }
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return ((EditText) field).getError();
    }

    /** Logs in through the drawer header's login dialog. */
    public static void logIn(DrawerActivity activity, String user, String password) throws Exception {
        tapHeader(activity);
        LoginDialog login = waitForDialog(activity, LoginDialog.class);
        type(login.getDialog(), R.id.etPrimary, user);
        type(login.getDialog(), R.id.etSecondary, password);
        press(login.getDialog(), AlertDialog.BUTTON_POSITIVE);
        AppRunner.waitFor("the login", 10000, AccountManager::isLoggedIn);
    }

    public static String latestToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}
