/*
 * Collects registration input in a dialog built on CredentialsDialog. bindViews takes the four
 * fields from the layout, configureDialog(Builder) adds the title and buttons, and
 * configureDialog(AlertDialog) then gives the register button a check that runs before onRegister.
 * The login, reset and switch hooks are left empty.
 */
package de.calbezo.core.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.res.R;
import app.res.StringRes;

/**
 * The registration form: user name (primaryField), e-mail address (secondaryField) and the
 * password twice. The two passwords must agree before onRegister gets the input; onRegister closes
 * the dialog when the registration succeeded.
 */
public abstract class RegistrationDialog extends CredentialsDialog {

    protected EditText passwordField;
    private EditText passwordRepeatField;

    protected abstract void onRegister(String username, String email, String password1, String password2);

    @Override
    protected String getTitleText() {
        return getString(StringRes.register_title);
    }

    @Override
    protected void onLogin(String username, String password) {
    }

    @Override
    protected void onResetPassword(String identifier, String key) {
    }

    @Override
    protected void onSwitchToRegister() {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_registration;
    }

    @Override
    protected void bindViews(View view) {
        primaryField = view.findViewById(R.id.etPrimary);
        secondaryField = view.findViewById(R.id.etSecondary);
        passwordField = view.findViewById(R.id.etPassword);
        passwordRepeatField = view.findViewById(R.id.etPasswordRepeat);
    }

    @Override
    protected void configureDialog(AlertDialog.Builder builder) {
        builder.setTitle(getTitleText());
        // The null listener is replaced later by the button's own click listener, which keeps the
        // dialog open after a press until onRegister closes it.
        builder.setPositiveButton(StringRes.register, null);
        builder.setNegativeButton(android.R.string.cancel, null);
    }

    @Override
    protected void configureDialog(AlertDialog dialog) {
        // getButton returns the button only once the dialog has been created, so this must run
        // after that.
        Button register = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        register.setOnClickListener(v -> {
            for (EditText field : new EditText[]{primaryField, secondaryField, passwordField, passwordRepeatField}) {
                showFieldError(field, 0);
            }
            String password1 = text(passwordField);
            String password2 = text(passwordRepeatField);
            // The comparison is case-sensitive, so "secret" and "Secret" fail: the error goes on
            // the repeat field and onRegister is not called.
            if (!password1.equals(password2)) {
                showFieldError(passwordRepeatField, StringRes.error_user_password_invalid);
                return;
            }
            onRegister(text(primaryField), text(secondaryField), password1, password2);
        });
    }
}
