/*
 * Fills PostDetails.repository: injectMembers fetches a Repository from the provider on each call
 * and assigns it through the static injectRepository, which writes the field directly.
 */
package de.calbezo.app.details;

import dagger.MembersInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class PostDetails_MembersInjector implements MembersInjector<PostDetails> {
    private Provider<Repository> repositoryProvider;

    public PostDetails_MembersInjector(Provider<Repository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public void injectMembers(PostDetails instance) {
        injectRepository(instance, repositoryProvider.get());
    }

    public static void injectRepository(PostDetails instance, Repository repository) {
        instance.repository = repository;
    }
}
