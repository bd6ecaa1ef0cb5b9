/*
 * Dagger members injector for PostCommentsList. Each injectMembers call takes one value from each
 * provider at that moment. It passes the Android injector to CommentsListInjector's static helper
 * and then assigns the repository field directly. The public static injectRepository lets other
 * code set only that field.
 */
package de.calbezo.app.community;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class PostCommentsListMembersInjector implements MembersInjector<PostCommentsList> {
    private Provider<Repository> repository;
    private Provider<DispatchingAndroidInjector<Object>> androidInjector;

    public PostCommentsListMembersInjector(Provider<Repository> repository, Provider<DispatchingAndroidInjector<Object>> androidInjector) {
        this.repository = repository;
        this.androidInjector = androidInjector;
    }

    @Override
    public void injectMembers(PostCommentsList instance) {
        CommentsListInjector.injectAndroidInjector(instance, androidInjector.get());
        injectRepository(instance, repository.get());
    }

    public static void injectRepository(PostCommentsList instance, Repository repository) {
        instance.repository = repository;
    }
}
