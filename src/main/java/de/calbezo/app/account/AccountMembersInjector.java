package de.calbezo.app.account;

import d.b_2;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class AccountMembersInjector implements b_2<Account> {

	private Provider<Repository> repositoryProvider;

	public static void injectRepository(Account instance, Repository repository) {
		// This writes the field directly, so Account.repository must not become private.
		instance.repository = repository;
	}
}
