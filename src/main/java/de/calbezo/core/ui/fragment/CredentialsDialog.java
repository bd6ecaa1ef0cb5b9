package de.calbezo.core.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import app.res.R;
import app.res.StringRes;

import de.calbezo.core.base.AppContext;

/**
 * The login form: the user name or e-mail address (primaryField) and the password
 * (secondaryField). "Log in" hands both to onLogin, which closes the dialog when it succeeded;
 * the other buttons switch to the registration and ask for a new password.
 */
public abstract class CredentialsDialog extends BaseDialogFragment {

    protected EditText primaryField;
    protected EditText secondaryField;

    /** The title of the form. */
    protected abstract String getTitleText();

    protected abstract void onLogin(String username, String password);

    /** Asks for a new password for the user the identifier names. */
    protected abstract void onResetPassword(String identifier, String key);

    protected abstract void onSwitchToRegister();

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_credentials;
    }

    @Override
    protected void bindViews(View view) {
        primaryField = view.findViewById(R.id.etPrimary);
        secondaryField = view.findViewById(R.id.etSecondary);
        TextView resetPassword = view.findViewById(R.id.bResetPassword);
        resetPassword.setOnClickListener(v -> onResetPassword(text(primaryField), null));
    }

    @Override
    protected void configureDialog(AlertDialog.Builder builder) {
        builder.setTitle(getTitleText());
        builder.setPositiveButton(StringRes.menu_action_login, null);
        builder.setNeutralButton(StringRes.register, (dialog, which) -> onSwitchToRegister());
        builder.setNegativeButton(android.R.string.cancel, null);
    }

    @Override
    protected void configureDialog(AlertDialog dialog) {
        // the dialog stays open until onLogin closes it
        Button login = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        login.setOnClickListener(v -> {
            showFieldError(primaryField, 0);
            showFieldError(secondaryField, 0);
            onLogin(text(primaryField), text(secondaryField));
        });
    }

    /** Shows an error at a field; 0 clears it. */
    protected void showFieldError(EditText field, int errorRes) {
        String error = errorRes != 0 ? AppContext.getResources().getString(errorRes) : null;
        View parent = (View) field.getParent();
        TextInputLayout layout = null;
        while (parent != null && layout == null) {
            if (parent instanceof TextInputLayout) {
                layout = (TextInputLayout) parent;
            } else {
                parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
            }
        }
        if (layout != null) {
            layout.setError(error);
        } else {
            field.setError(error);
        }
        if (error != null) {
            field.requestFocus();
        }
    }

    static String text(EditText field) {
        return field.getText() == null ? "" : field.getText().toString().trim();
    }
}
