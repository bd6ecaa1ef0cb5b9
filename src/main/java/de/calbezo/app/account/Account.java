package de.calbezo.app.account;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import app.shared.res.AccountLayouts;
import app.shared.res.Ids;
import app.res.StringRes;
import app.shared.res.ui.BaseContentFragment;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;

import g.b.o;
import g.b.s.b.a_2;
import g.b.w.b_2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class Account extends BaseContentFragment {

	Repository repository;

	@Override
	protected String getHeaderText() {
		return null;
	}

	@Override
	protected int getLayoutResId() {
		// View mode 1 keeps the parent's layout, and every other mode uses the account layout.
		return getViewMode() == 1 ? super.getLayoutResId() : AccountLayouts.account;
	}

	@Override
	protected void onViewCreated(View view) {
		super.onViewCreated(view);

		Action.ACCOUNT_VIEW.track();

		CompositeDisposable disposables = getDisposables();
		o<String> call = repository.getCategories(AccountManager.getUserId())
				.b(g.b.z.b_2.b())
				.a(a_2.a());

		b_2<String> resultObserver = new b_2<String>() {
			@Override
			public void a(String t) {
				showProfile(t);
			}

			@Override
			public void a(Throwable e) {
				showLoadError();
			}
		};
		call.c(resultObserver);
		// The observer is added to the fragment's disposables so that disposing them also releases
		// the profile request.
		disposables.c((Disposable) resultObserver);
	}

	@Override
	public void c0() {
		super.c0();

		getToolbar().setTitle(AppContext.get().getString(StringRes.logged_in_as, AccountManager.getUsername()));
	}

	@Override
	protected void showLoadError() {
		// The leading line breaks push the centered error text lower in the message.
		showMessage((String) null, "<br/><br/><br/><br/><p><center>" +
				AppContext.get().getString(StringRes.app_error_profile_unable_to_load) + "</center></p>");
	}

	@Override
	public void a(Context context) {
		// Injection runs before the parent's a(context), so repository is already set if that call
		// or anything after it uses it.
		dagger.android.e.a_2.b(this);

		super.a(context);
	}

	@Override
	public Screen getScreen() {
		return Screen.ACCOUNT;
	}

	@Override
	public boolean b(MenuItem item) {
		// Only the logout item is handled here. All other items go to the parent, and its result
		// is returned.
		if (item.getItemId() == Ids.action_logout) {
			AccountManager.logout(s());
			return true;
		} else {
			return super.b(item);
		}
	}
}
