/*
 * Dagger members injector for SubmitPost. injectMembers takes a Repository and a
 * DispatchingAndroidInjector from their providers and assigns them to the instance's fields. The
 * static helpers are public so that the SubmitDeal injector can set these inherited fields too.
 */
package de.calbezo.app.community;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class SubmitPostMembersInjector implements MembersInjector<SubmitPost> {
    private Provider<Repository> repository;
    private Provider<DispatchingAndroidInjector<Object>> androidInjector;

    public SubmitPostMembersInjector(Provider<Repository> repository, Provider<DispatchingAndroidInjector<Object>> androidInjector) {
        this.repository = repository;
        this.androidInjector = androidInjector;
    }

    @Override
    public void injectMembers(SubmitPost instance) {
        injectRepository(instance, repository.get());
        injectAndroidInjector(instance, androidInjector.get());
    }

    public static void injectRepository(SubmitPost instance, Repository repository) {
        instance.repository = repository;
    }

    public static void injectAndroidInjector(SubmitPost instance, DispatchingAndroidInjector<Object> androidInjector) {
        instance.androidInjector = androidInjector;
    }
}
