package de.calbezo.app.community;

import d.b_2;

import dagger.android.DispatchingAndroidInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class PostCommentsListMembersInjector implements b_2<PostCommentsList> {
    private Provider<Repository> repository;
    private Provider<DispatchingAndroidInjector<Object>> androidInjector;

    /**
     * Writes the field directly, so PostCommentsList.repository must stay visible in this package.
     */
    public static void injectRepository(PostCommentsList instance, Repository repository) {
        instance.repository = repository;
    }
}
