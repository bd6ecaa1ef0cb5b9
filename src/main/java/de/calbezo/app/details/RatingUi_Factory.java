/*
 * Builds RatingUi instances. get pulls a Repository from the provider on every call and passes it
 * to newInstance, which constructs RatingUi directly. create only wraps a provider in a new
 * factory.
 */
package de.calbezo.app.details;

import dagger.internal.Factory;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class RatingUi_Factory implements Factory<RatingUi> {
    private final Provider<Repository> repositoryProvider;

    public RatingUi_Factory(Provider<Repository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static RatingUi_Factory create(Provider<Repository> repositoryProvider) {
        return new RatingUi_Factory(repositoryProvider);
    }

    public static RatingUi newInstance(Repository repository) {
        return new RatingUi(repository);
    }

    @Override
    public RatingUi get() {
        return newInstance(repositoryProvider.get());
    }
}
