package de.calbezo.app.details;

import d.b_2;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class DealDetailPage_MembersInjector implements b_2<DealDetailPage> {

    private Provider<Repository> repositoryProvider;

    private Provider<RatingUi> ratingUiProvider;

    /**
     * Writes the field directly, so ratingUi must not become private.
     */
    public static void injectRatingUi(DealDetailPage instance, RatingUi ratingUi) {
        instance.ratingUi = ratingUi;
    }
}
