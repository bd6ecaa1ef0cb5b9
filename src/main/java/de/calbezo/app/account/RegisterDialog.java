/*
 * Registration dialog that validates the form and then registers the user through the injected
 * repository on an io thread, with a progress dialog until the call ends. Success shows a toast,
 * commits autofill where it is supported, and closes the dialog. Failure only shows an error toast
 * and leaves the form open. The pending call is held in a CompositeDisposable that onDestroy
 * releases.
 */
package de.calbezo.app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.autofill.AutofillManager;

import app.res.StringRes;

import dagger.android.support.AndroidSupportInjection;

import de.calbezo.core.api.Repository;
import de.calbezo.core.ui.fragment.RegistrationDialog;
import de.calbezo.core.ui.util.AutofillUtils;
import de.calbezo.core.ui.util.DialogUtils;

import io.reactivex.Completable;

import io.reactivex.disposables.CompositeDisposable;

public class RegisterDialog extends RegistrationDialog {

	/**
	 * Set by injection in onAttach and used only in onRegister.
	 */
	Repository repository;

	private final CompositeDisposable disposables = new CompositeDisposable();

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Runs after the parent's onDestroy() and releases a registration that is still pending.
		disposables.dispose();
	}

	@Override
	public void onAttach(Context context) {
		// Injection comes before the parent's onAttach(context), so repository is set before that call.
		AndroidSupportInjection.inject(this);

		super.onAttach(context);
	}

	@Override
	protected void onRegister(final String username, final String email, final String password1, final String password2) {
		// Fields are checked in the order username, email, first password. The first empty one
		// gets a field error, and no request is sent.
		if (username.isEmpty()) {
			showFieldError(primaryField, StringRes.app_error_empty_username);
		} else if (email.isEmpty()) {
			showFieldError(secondaryField, StringRes.app_error_empty_email);
		} else if (password1.isEmpty()) {
			showFieldError(passwordField, StringRes.app_error_empty_password);
		} else {
			Dialog progressDialog = DialogUtils.showProgress(getActivity(), StringRes.please_wait);

			// doAfterTerminate closes the progress dialog after onComplete or onError has run, so
			// it closes on both outcomes.
			Completable call = repository.registerUser(username, email, password1)
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.doAfterTerminate(() -> DialogUtils.dismissProgress(progressDialog));

			io.reactivex.observers.DisposableCompletableObserver observer = new io.reactivex.observers.DisposableCompletableObserver() {
				@SuppressLint("NewApi")
				@Override
				public void onComplete() {
					showToast(StringRes.success_register);
					// commit runs only when support is reported and a manager is returned, which
					// lets the new credentials be saved.
					if (AutofillUtils.isSupported(getActivity())) {
						AutofillManager autofillManager = AutofillUtils.getAutofillManager(getActivity());
						if (autofillManager != null) {
							autofillManager.commit();
						}
					}
					dismiss();
				}

				@Override
				public void onError(Throwable e) {
					// The error is only shown as a toast; it is not logged, and the form stays
					// open.
					showToast(StringRes.app_error_register);
				}
			};
			call.subscribeWith(observer);
			// Held in disposables so onDestroy() can release the registration call.
			disposables.add(observer);
		}
	}
}
