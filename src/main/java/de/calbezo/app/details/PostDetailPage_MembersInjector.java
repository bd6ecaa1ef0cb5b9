/*
 * Sets the repository field of a PostDetailPage. injectMembers asks the provider for a Repository
 * on every call and hands it to injectRepository, which can also be called directly with a ready
 * Repository.
 */
package de.calbezo.app.details;

import dagger.MembersInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class PostDetailPage_MembersInjector implements MembersInjector<PostDetailPage> {
    private Provider<Repository> repositoryProvider;

    public PostDetailPage_MembersInjector(Provider<Repository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public void injectMembers(PostDetailPage instance) {
        injectRepository(instance, repositoryProvider.get());
    }

    public static void injectRepository(PostDetailPage instance, Repository repository) {
        instance.repository = repository;
    }
}
