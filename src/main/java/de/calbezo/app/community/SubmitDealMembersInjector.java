/*
 * Dagger members injector for SubmitDeal, a SubmitPost subclass that has a second repository.
 * injectMembers first fills the inherited SubmitPost fields through SubmitPostMembersInjector's
 * static helpers, then sets the deal-specific repository. The two repository providers are
 * separate and may supply different instances.
 */
package de.calbezo.app.community;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class SubmitDealMembersInjector implements MembersInjector<SubmitDeal> {
    private Provider<Repository> repository;
    private Provider<DispatchingAndroidInjector<Object>> androidInjector;
    private Provider<Repository> dealRepository;

    public SubmitDealMembersInjector(Provider<Repository> repository, Provider<DispatchingAndroidInjector<Object>> androidInjector, Provider<Repository> dealRepository) {
        this.repository = repository;
        this.androidInjector = androidInjector;
        this.dealRepository = dealRepository;
    }

    @Override
    public void injectMembers(SubmitDeal instance) {
        // Reusing SubmitPost's helpers injects the inherited fields exactly as for a plain
        // SubmitPost.
        SubmitPostMembersInjector.injectRepository(instance, repository.get());
        SubmitPostMembersInjector.injectAndroidInjector(instance, androidInjector.get());
        injectRepository(instance, dealRepository.get());
    }

    public static void injectRepository(SubmitDeal instance, Repository repository) {
        // Targets SubmitDeal.dealRepository, not SubmitPost's field named repository.
        instance.dealRepository = repository;
    }
}
