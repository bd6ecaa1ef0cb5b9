package de.calbezo.app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.autofill.AutofillManager;

import app.res.StringRes;

import dagger.android.e.a_2;

import de.calbezo.app.base.DialogScreen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.api.exceptions.FormatInvalidException;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.fragment.CredentialsDialog;
import de.calbezo.core.ui.util.AutofillUtils;
import de.calbezo.core.ui.util.DialogUtils;

import g.b.z.b_2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import de.calbezo.core.base.Action;
import io.reactivex.functions.Consumer;

public class LoginDialog extends CredentialsDialog {

	Repository repository;
	AccountManager.Listener accountListener;

	private final CompositeDisposable disposables = new CompositeDisposable();
	private boolean loginInProgress;

	@Override
	protected String getTitleText() {
		return AppContext.get().getString(StringRes.login_for_app, ApiConfig.getInstance().getDomain());
	}

	@Override
	protected void onSwitchToRegister() {
		getNavigator().show(DialogScreen.REGISTER);
	}

	@Override
	public void X() {
		super.X();

		// This releases every reset and login call still held here, after the parent's X() has
		// run.
		disposables.dispose();
	}

	@Override
	public void a(Context context) {
		// Injection comes before the parent's a(context), so repository and accountListener are
		// set before that call.
		a_2.b(this);

		super.a(context);
	}

	@Override
	protected void onResetPassword(String identifier, String key) {
		// An empty identifier is rejected on the spot, and no request is made.
		if (identifier.isEmpty()) {
			showFieldError(primaryField, StringRes.app_error_empty_username);
		} else {
			Dialog progressDialog = DialogUtils.showProgress(s(), StringRes.please_wait);
			disposables.c(
					repository.isUsernameAvailable(identifier)
							.b(b_2.b())
							.a(g.b.s.b.a_2.a())
							.c((Action) () -> DialogUtils.dismissProgress(progressDialog))
							.a(
									isAvailable -> {
										if (isAvailable) {
											showToast(StringRes.success_reset_password);
											u0();
										} else {
											showToast(StringRes.app_error_reset_password);
										}
									}, AppLog::error
							)
			);
		}
	}

	@Override
	protected void onLogin(final String username, final String password) {
		// Repeat taps during a login are ignored. The first lambda on the call sets this flag, and
		// it is cleared together with the progress dialog.
		if (loginInProgress) {
			return;
		}

		if (username.isEmpty()) {
			showFieldError(primaryField, StringRes.app_error_empty_username);
		} else if (password.isEmpty()) {
			showFieldError(secondaryField, StringRes.app_error_empty_password);
		} else {
			Dialog progressDialog = DialogUtils.showProgress(s(), StringRes.please_wait);

			CompositeDisposable disposables = this.disposables;
			g.b.b_2 call = repository.loginUser(username, password)
					.b(b_2.b())
					.a(g.b.s.b.a_2.a())
					.a((Consumer<Disposable>) disposable -> loginInProgress = true)
					.a(() -> {
						DialogUtils.dismissProgress(progressDialog);
						loginInProgress = false;
					});

			// On success the account listener is notified before the dialog closes. Autofill is
			// committed only where it is supported and a manager exists.
			g.b.w.a_2 observer = new g.b.w.a_2() {
				@SuppressLint("NewApi")
				@Override
				public void a() {
					accountListener.onAccountChanged();
					if (AutofillUtils.isSupported(s())) {
						AutofillManager autofillManager = AutofillUtils.getAutofillManager(s());
						if (autofillManager != null) {
							autofillManager.commit();
						}
					}
					u0();
					showToast(StringRes.success_login);
				}

				@Override
				public void a(Throwable e) {
					// A FormatInvalidException naming a username or password field gets its own
					// message and is not logged. Anything else shows the generic error and is
					// logged.
					if (e instanceof FormatInvalidException) {
						String field = ((FormatInvalidException) e).getField();
						if (field.contains("username")) {
							showToast(StringRes.error_session_username_invalid);
							return;
						} else if (field.contains("password")) {
							showToast(StringRes.error_session_password_invalid);
							return;
						}
					}
					showToast(StringRes.app_error_login);
					AppLog.error(e);
				}
			};
			call.c(observer);
			// Held in disposables so X() can release a login that is still pending.
			disposables.c((Disposable) observer);
		}
	}
}
