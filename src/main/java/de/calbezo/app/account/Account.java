/*
 * Shows the signed-in user's profile as HTML inside a web page fragment, with the toolbar naming
 * the user and a menu item for logout. onAttach injects the repository. onViewCreated then
 * requests the profile on an io thread and hands the result to showHtml on the main thread, or
 * calls showError if the request fails. The observer is added to the parent's disposables.
 */
package de.calbezo.app.account;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import app.res.R;
import app.res.StringRes;
import app.main.res.web.WebPageFragment;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;

public class Account extends WebPageFragment {

	/**
	 * Set by injection in onAttach and read in onViewCreated, so injection has to run before the
	 * view is created.
	 */
	Repository repository;

	@Override
	protected String getHeader() {
		return null;
	}

	@Override
	protected int getLayoutResId() {
		// View mode 1 keeps the parent's layout; any other mode uses the account layout.
		return getViewMode() == 1 ? super.getLayoutResId() : R.layout.account;
	}

	@Override
	protected void onViewCreated(View view) {
		super.onViewCreated(view);

		Action.ACCOUNT_VIEW.track();

		// The profile is fetched off the main thread, and its result comes back on the main thread
		// so that showHtml and showError can touch the view.
		Single<String> call = repository.getUserProfile(AccountManager.getUserId())
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());

		DisposableSingleObserver<String> resultObserver = new DisposableSingleObserver<String>() {
			@Override
			public void onSuccess(String profile) {
				showHtml(profile);
			}

			@Override
			public void onError(Throwable e) {
				showError();
			}
		};
		call.subscribeWith(resultObserver);
		// Held with the parent's disposables so the request can be released together with them.
		getDisposables().add(resultObserver);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set in onResume, so the username is read again each time the fragment resumes.
		getToolbar().setTitle(AppContext.getResources().getString(StringRes.logged_in_as, AccountManager.getUsername()));
	}

	@Override
	protected void showError() {
		// The error text is rendered as HTML with a null base URL, pushed down by the line breaks
		// and centered.
		loadHtml(null, "<br/><br/><br/><br/><p><center>" +
				AppContext.getResources().getString(StringRes.app_error_profile_unable_to_load) + "</center></p>");
	}

	@Override
	public void onAttach(Context context) {
		// Injection runs before the parent's onAttach(context), so repository is already set if that call
		// or anything after it uses it.
		dagger.android.support.AndroidSupportInjection.inject(this);

		super.onAttach(context);
	}

	@Override
	public Screen getScreen() {
		return Screen.ACCOUNT;
	}

	@Override
	protected int getMenuResId() {
		// Holds the logout item handled below.
		return R.menu.account;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_logout) {
			// Returns true so the event stops here; every other item goes to the parent.
			AccountManager.logout(getActivity());
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
