package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.posts.PostsList;

/**
 * Lets the dispatching injector build a PostsList injector through Factory.
 */
public interface PostsListSubcomponent extends AndroidInjector<PostsList> {

    interface Factory extends AndroidInjector.Factory<PostsList> { }
}
