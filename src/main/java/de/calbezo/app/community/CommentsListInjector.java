package de.calbezo.app.community;

import d.b_2;

import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class CommentsListInjector implements b_2<CommentsList> {
    private Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

    /**
     * Assigns the given injector straight to the list's androidInjector field.
     */
    public static void injectAndroidInjector(CommentsList commentsList, DispatchingAndroidInjector<Object> dataInjector) {
        commentsList.androidInjector = dataInjector;
    }
}
