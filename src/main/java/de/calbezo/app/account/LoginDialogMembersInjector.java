package de.calbezo.app.account;

import d.b_2;

import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;

import javax.inject.Provider;

public final class LoginDialogMembersInjector implements b_2<LoginDialog> {

	private Provider<Repository> repositoryProvider;
	private Provider<AccountManager.Listener> listenerProvider;

	public static void injectRepository(LoginDialog instance, Repository repository) {
		// This writes the field directly, so LoginDialog.repository must not become private.
		instance.repository = repository;
	}

	public static void injectListener(LoginDialog instance, AccountManager.Listener listener) {
		// Sets accountListener, which LoginDialog notifies after a successful login. The field
		// must not become private.
		instance.accountListener = listener;
	}
}
