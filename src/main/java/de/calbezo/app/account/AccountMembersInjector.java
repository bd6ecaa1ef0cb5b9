/*
 * Dagger members injector that writes a repository from its provider into the package-private
 * field of an Account. injectRepository sets that field directly when the caller already has a
 * repository.
 */
package de.calbezo.app.account;

import dagger.MembersInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class AccountMembersInjector implements MembersInjector<Account> {

	private Provider<Repository> repositoryProvider;

	public AccountMembersInjector(Provider<Repository> repositoryProvider) {
		this.repositoryProvider = repositoryProvider;
	}

	@Override
	public void injectMembers(Account instance) {
		injectRepository(instance, repositoryProvider.get());
	}

	public static void injectRepository(Account instance, Repository repository) {
		instance.repository = repository;
	}
}
