package de.calbezo.app.community;

import d.b_2;

import dagger.android.DispatchingAndroidInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class AllCommentsListInjector implements b_2<AllCommentsList> {
    private Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;
    private Provider<Repository> repositoryProvider;

    /**
     * Sets the repository field on the given list directly, replacing any earlier value.
     */
    public static void injectRepository(AllCommentsList allCommentsList, Repository repository) {
        allCommentsList.repository = repository;
    }
}
