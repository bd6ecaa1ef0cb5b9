package de.calbezo.app.community;

import d.b_2;

import dagger.android.DispatchingAndroidInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class SubmitDealMembersInjector implements b_2<SubmitDeal> {
    private Provider<Repository> repository;
    private Provider<DispatchingAndroidInjector<Object>> androidInjector;
    private Provider<Repository> dealRepository;

    public static void injectRepository(SubmitDeal instance, Repository repository) {
        // Targets SubmitDeal.repository2, not a field named repository. Renaming that field breaks
        // this injector.
        instance.repository2 = repository;
    }
}
