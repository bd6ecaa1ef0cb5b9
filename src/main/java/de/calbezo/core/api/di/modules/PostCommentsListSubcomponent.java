package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.community.PostCommentsList;

/**
 * Lets the dispatching injector build a PostCommentsList injector through Builder.
 */
public interface PostCommentsListSubcomponent extends AndroidInjector<PostCommentsList> {

    interface Builder extends AndroidInjector.Factory<PostCommentsList> { }
}
