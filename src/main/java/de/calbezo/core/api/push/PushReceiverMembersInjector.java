package de.calbezo.core.api.push;

import d.b_2;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class PushReceiverMembersInjector implements b_2<PushReceiverService> {
    private Provider<Repository> repositoryProvider;

    /**
     * Assigns the field directly, so repository must stay visible in this package.
     */
    public static void injectRepository(PushReceiverService instance, Repository repository) {
        instance.repository = repository;
    }

}
