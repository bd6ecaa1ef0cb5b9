package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.community.PostCommentsList;

/**
 * Lets the dispatching injector build a PostCommentsList injector through Factory.
 */
public interface PostCommentsListSubcomponent extends AndroidInjector<PostCommentsList> {

    interface Factory extends AndroidInjector.Factory<PostCommentsList> { }
}
