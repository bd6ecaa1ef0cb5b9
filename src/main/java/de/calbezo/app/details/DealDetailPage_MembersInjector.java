/*
 * Dagger members injector for DealDetailPage. injectMembers takes a value from each Provider on
 * every call. It sets the repository through PostDetailPage_MembersInjector and assigns the
 * package-private ratingUi field directly.
 */
package de.calbezo.app.details;

import dagger.MembersInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class DealDetailPage_MembersInjector implements MembersInjector<DealDetailPage> {

    private Provider<Repository> repositoryProvider;

    private Provider<RatingUi> ratingUiProvider;

    public DealDetailPage_MembersInjector(Provider<Repository> repositoryProvider, Provider<RatingUi> ratingUiProvider) {
        this.repositoryProvider = repositoryProvider;
        this.ratingUiProvider = ratingUiProvider;
    }

    @Override
    public void injectMembers(DealDetailPage instance) {
        // The repository comes first, through the parent page's injector, and then the field
        // declared on DealDetailPage itself.
        PostDetailPage_MembersInjector.injectRepository(instance, repositoryProvider.get());
        injectRatingUi(instance, ratingUiProvider.get());
    }

    public static void injectRatingUi(DealDetailPage instance, RatingUi ratingUi) {
        instance.ratingUi = ratingUi;
    }
}
