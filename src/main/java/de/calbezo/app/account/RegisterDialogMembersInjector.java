package de.calbezo.app.account;

import d.b_2;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class RegisterDialogMembersInjector implements b_2<RegisterDialog> {

	private Provider<Repository> repositoryProvider;

	public static void injectRepository(RegisterDialog instance, Repository repository) {
		// This writes the field directly, so RegisterDialog.repository must not become private.
		instance.repository = repository;
	}
}
