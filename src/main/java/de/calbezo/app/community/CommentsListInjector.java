/*
 * Dagger members injector for CommentsList: injectMembers takes a fresh DispatchingAndroidInjector
 * from the provider on each call and writes it into the instance's androidInjector field through
 * the static injectAndroidInjector, which can also be called directly.
 */
package de.calbezo.app.community;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class CommentsListInjector implements MembersInjector<CommentsList> {
    private Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

    public CommentsListInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
        this.androidInjectorProvider = androidInjectorProvider;
    }

    @Override
    public void injectMembers(CommentsList instance) {
        injectAndroidInjector(instance, androidInjectorProvider.get());
    }

    public static void injectAndroidInjector(CommentsList commentsList, DispatchingAndroidInjector<Object> dataInjector) {
        commentsList.androidInjector = dataInjector;
    }
}
