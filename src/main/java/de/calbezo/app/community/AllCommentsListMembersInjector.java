/*
 * Fills an AllCommentsList's injected fields from two providers: the android injector through
 * CommentsListInjector's static helper, then the repository through injectRepository, which other
 * code may also call on its own.
 */
package de.calbezo.app.community;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class AllCommentsListMembersInjector implements MembersInjector<AllCommentsList> {
    private Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;
    private Provider<Repository> repositoryProvider;

    public AllCommentsListMembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<Repository> repositoryProvider) {
        this.androidInjectorProvider = androidInjectorProvider;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public void injectMembers(AllCommentsList instance) {
        CommentsListInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
        // Each call of injectMembers asks both providers anew, so whether instances are shared
        // depends on the providers given to the constructor.
        injectRepository(instance, repositoryProvider.get());
    }

    /**
     * Sets the repository field on the given list directly, replacing any earlier value.
     */
    public static void injectRepository(AllCommentsList allCommentsList, Repository repository) {
        allCommentsList.repository = repository;
    }
}
