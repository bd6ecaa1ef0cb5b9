package de.calbezo.app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.autofill.AutofillManager;

import app.res.StringRes;

import dagger.android.e.a_2;

import de.calbezo.core.api.Repository;
import de.calbezo.core.ui.fragment.RegistrationDialog;
import de.calbezo.core.ui.util.AutofillUtils;
import de.calbezo.core.ui.util.DialogUtils;

import g.b.b_2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RegisterDialog extends RegistrationDialog {

	Repository repository;

	private final CompositeDisposable disposables = new CompositeDisposable();

	@Override
	public void X() {
		super.X();

		// Runs after the parent's X() and releases a registration that is still pending.
		disposables.dispose();
	}

	@Override
	public void a(Context context) {
		// Injection comes before the parent's a(context), so repository is set before that call.
		a_2.b(this);

		super.a(context);
	}

	@Override
	protected void onRegister(final String username, final String email, final String password1, final String password2) {
		// Fields are checked in order, and only the first empty one is reported. Nothing is sent
		// until all three are non-empty.
		if (username.isEmpty()) {
			showFieldError(primaryField, StringRes.app_error_empty_username);
		} else if (email.isEmpty()) {
			showFieldError(secondaryField, StringRes.app_error_empty_email);
		} else if (password1.isEmpty()) {
			showFieldError(secondaryField, StringRes.app_error_empty_password);
		} else {
			Dialog progressDialog = DialogUtils.showProgress(s(), StringRes.please_wait);

			CompositeDisposable disposables = this.disposables;
			b_2 call = repository.registerUser(username, email, password1)
					.b(g.b.z.b_2.b())
					.a(g.b.s.b.a_2.a())
					.a(() -> DialogUtils.dismissProgress(progressDialog));

			g.b.w.a_2 observer = new g.b.w.a_2() {
				@SuppressLint("NewApi")
				@Override
				public void a() {
					showToast(StringRes.success_register);
					// Autofill is committed only where it is supported and a manager exists, after
					// the success message and before the dialog closes.
					if (AutofillUtils.isSupported(s())) {
						AutofillManager autofillManager = AutofillUtils.getAutofillManager(s());
						if (autofillManager != null) {
							autofillManager.commit();
						}
					}
					u0();
				}

				@Override
				public void a(Throwable e) {
					showToast(StringRes.app_error_register);
				}
			};
			call.c(observer);
			// Held in disposables so X() can release the registration call.
			disposables.c((Disposable) observer);
		}
	}
}
