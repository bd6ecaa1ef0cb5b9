/*
 * Dagger members injector that writes a repository from its provider into the package-private
 * field of a RegisterDialog. injectRepository sets that field directly when the caller already has
 * a repository.
 */
package de.calbezo.app.account;

import dagger.MembersInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class RegisterDialogMembersInjector implements MembersInjector<RegisterDialog> {

	private Provider<Repository> repositoryProvider;

	public RegisterDialogMembersInjector(Provider<Repository> repositoryProvider) {
		this.repositoryProvider = repositoryProvider;
	}

	@Override
	public void injectMembers(RegisterDialog instance) {
		injectRepository(instance, repositoryProvider.get());
	}

	public static void injectRepository(RegisterDialog instance, Repository repository) {
		instance.repository = repository;
	}
}
