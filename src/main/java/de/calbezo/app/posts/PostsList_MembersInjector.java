/*
 * Fills the injected fields of a PostsList from four providers. injectMembers asks each provider
 * for a value at call time and assigns it straight into the package-visible fields repository,
 * ratingUi, meta and injector, in that order. Each static inject method sets a single field and
 * can be called on its own.
 */
package de.calbezo.app.posts;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

import de.calbezo.app.details.RatingUi;
import de.calbezo.core.api.Meta;
import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class PostsList_MembersInjector implements MembersInjector<PostsList> {
    private Provider<DispatchingAndroidInjector<Object>> injectorProvider;
    private Provider<Meta> metaProvider;
    private Provider<Repository> repositoryProvider;
    private Provider<RatingUi> ratingUiProvider;

    /**
     * Only the providers are stored; no value is fetched until injectMembers runs.
     */
    public PostsList_MembersInjector(Provider<DispatchingAndroidInjector<Object>> injectorProvider, Provider<Meta> metaProvider, Provider<Repository> repositoryProvider, Provider<RatingUi> ratingUiProvider) {
        this.injectorProvider = injectorProvider;
        this.metaProvider = metaProvider;
        this.repositoryProvider = repositoryProvider;
        this.ratingUiProvider = ratingUiProvider;
    }

    @Override
    public void injectMembers(PostsList instance) {
        injectRepository(instance, repositoryProvider.get());
        injectRatingUi(instance, ratingUiProvider.get());
        injectMeta(instance, metaProvider.get());
        injectAndroidInjector(instance, injectorProvider.get());
    }

    public static void injectRepository(PostsList instance, Repository repository) {
        instance.repository = repository;
    }
    public static void injectRatingUi(PostsList instance, RatingUi ratingUi) {
        instance.ratingUi = ratingUi;
    }
    public static void injectMeta(PostsList instance, Meta meta) {
        instance.meta = meta;
    }
    public static void injectAndroidInjector(PostsList instance, DispatchingAndroidInjector<Object> androidInjector) {
        instance.injector = androidInjector;
    }
}
