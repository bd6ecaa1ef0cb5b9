/*
 * Fills the repository field of a PushReceiverService: injectMembers takes a Repository from the
 * provider and passes it to injectRepository, which assigns it directly to the package-visible
 * field.
 */
package de.calbezo.core.api.push;

import dagger.MembersInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class PushReceiverMembersInjector implements MembersInjector<PushReceiverService> {
    private Provider<Repository> repositoryProvider;

    public PushReceiverMembersInjector(Provider<Repository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public void injectMembers(PushReceiverService instance) {
        injectRepository(instance, repositoryProvider.get());
    }

    public static void injectRepository(PushReceiverService instance, Repository repository) {
        instance.repository = repository;
    }

}
