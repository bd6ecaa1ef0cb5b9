/*
 * Dagger members injector for LoginDialog. injectMembers takes one repository and one account
 * listener from its two providers and writes them into the dialog's package-private fields,
 * repository first. Each static inject method sets one field on its own when the caller already
 * holds the value.
 */
package de.calbezo.app.account;

import dagger.MembersInjector;

import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;

import javax.inject.Provider;

public final class LoginDialogMembersInjector implements MembersInjector<LoginDialog> {

	private Provider<Repository> repositoryProvider;
	private Provider<AccountManager.Listener> listenerProvider;

	public LoginDialogMembersInjector(Provider<Repository> repositoryProvider, Provider<AccountManager.Listener> listenerProvider) {
		this.repositoryProvider = repositoryProvider;
		this.listenerProvider = listenerProvider;
	}

	@Override
	public void injectMembers(LoginDialog instance) {
		injectRepository(instance, repositoryProvider.get());
		injectListener(instance, listenerProvider.get());
	}

	public static void injectRepository(LoginDialog instance, Repository repository) {
		instance.repository = repository;
	}

	public static void injectListener(LoginDialog instance, AccountManager.Listener listener) {
		instance.accountListener = listener;
	}
}
