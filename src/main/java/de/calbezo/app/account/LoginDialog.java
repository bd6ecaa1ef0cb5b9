/*
 * Credentials dialog for signing in and for requesting a password reset. Both actions first check
 * for empty fields. They then run a repository call on an io thread, show a progress dialog until
 * the call ends, and report the result on the main thread. Every call goes into one
 * CompositeDisposable that onDestroy releases. A successful login tells the injected account
 * listener, commits autofill where it is supported, and closes the dialog. The loginInProgress
 * flag drops extra login taps while a call is pending.
 */
package de.calbezo.app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.autofill.AutofillManager;

import app.res.StringRes;

import dagger.android.support.AndroidSupportInjection;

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

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.CompositeDisposable;

public class LoginDialog extends CredentialsDialog {

	Repository repository;
	/**
	 * Injected together with repository; each successful login is reported to it before the dialog
	 * closes.
	 */
	AccountManager.Listener accountListener;

	private final CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Set in doOnSubscribe and cleared in doAfterTerminate, so it is true while a login call is
	 * running.
	 */
	private boolean loginInProgress;

	@Override
	protected String getTitleText() {
		// The title includes the API domain from ApiConfig.
		return AppContext.getResources().getString(StringRes.login_for_app, ApiConfig.getInstance().getDomain());
	}

	@Override
	protected void onSwitchToRegister() {
		getNavigator().show(DialogScreen.REGISTER);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// This releases every reset and login call still held here, after the parent's onDestroy() has
		// run.
		disposables.dispose();
	}

	@Override
	public void onAttach(Context context) {
		// Injection comes before the parent's onAttach(context), so repository and accountListener are
		// set before that call.
		AndroidSupportInjection.inject(this);

		super.onAttach(context);
	}

	@Override
	protected void onResetPassword(String identifier, String key) {
		// The identifier is only checked for emptiness; when it is empty, a field error is shown
		// and no request is sent.
		if (identifier.isEmpty()) {
			showFieldError(primaryField, StringRes.app_error_empty_username);
		} else {
			Dialog progressDialog = DialogUtils.showProgress(getActivity(), StringRes.please_wait);
			// doOnTerminate closes the progress dialog on success and on error, before the result
			// reaches the lambdas below. Errors are only logged and show no toast.
			disposables.add(
					repository.requestPasswordReset(identifier)
							.subscribeOn(Schedulers.io())
							.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
							.doOnTerminate(() -> DialogUtils.dismissProgress(progressDialog))
							.subscribe(
									isAvailable -> {
										// True closes the dialog with a success toast; false keeps
										// it open and shows an error toast.
										if (isAvailable) {
											showToast(StringRes.success_reset_password);
											dismiss();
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
		// A tap while a login is pending returns here and starts no second call.
		if (loginInProgress) {
			return;
		}

		// The username is checked before the password, so when both are empty only the username
		// error shows.
		if (username.isEmpty()) {
			showFieldError(primaryField, StringRes.app_error_empty_username);
		} else if (password.isEmpty()) {
			showFieldError(secondaryField, StringRes.app_error_empty_password);
		} else {
			Dialog progressDialog = DialogUtils.showProgress(getActivity(), StringRes.please_wait);

			// doAfterTerminate runs after onComplete or onError, so the progress dialog closes and
			// the flag resets only after the observer has handled the result.
			io.reactivex.Completable call = repository.loginUser(username, password)
					.subscribeOn(Schedulers.io())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.doOnSubscribe(disposable -> loginInProgress = true)
					.doAfterTerminate(() -> {
						DialogUtils.dismissProgress(progressDialog);
						loginInProgress = false;
					});

			io.reactivex.observers.DisposableCompletableObserver observer = new io.reactivex.observers.DisposableCompletableObserver() {
				@SuppressLint("NewApi")
				@Override
				public void onComplete() {
					accountListener.onLogin();
					// commit runs only when AutofillUtils reports support and returns a manager.
					// It lets the entered credentials be saved, and SuppressLint covers this API
					// call.
					if (AutofillUtils.isSupported(getActivity())) {
						AutofillManager autofillManager = AutofillUtils.getAutofillManager(getActivity());
						if (autofillManager != null) {
							autofillManager.commit();
						}
					}
					dismiss();
					showToast(StringRes.success_login);
				}

				@Override
				public void onError(Throwable e) {
					// Example: a FormatInvalidException whose field contains "username" shows the
					// username toast and returns. A field containing neither word falls through to
					// the generic toast and is logged.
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
			call.subscribeWith(observer);
			// Held in disposables so onDestroy() can release a login that is still pending.
			disposables.add(observer);
		}
	}
}
