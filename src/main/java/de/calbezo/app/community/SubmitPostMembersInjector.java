package de.calbezo.app.community;

import d.b_2;

import dagger.android.DispatchingAndroidInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

/**
 * The static helpers assign SubmitPost fields directly. Both fields must keep these names and stay
 * visible in this package.
 */
public final class SubmitPostMembersInjector implements b_2<SubmitPost> {
    private Provider<Repository> repository;
    private Provider<DispatchingAndroidInjector<Object>> androidInjector;

    public static void injectRepository(SubmitPost instance, Repository repository) {
        instance.repository = repository;
    }

    public static void injectAndroidInjector(SubmitPost instance, DispatchingAndroidInjector<Object> androidInjector) {
        instance.androidInjector = androidInjector;
    }
}
