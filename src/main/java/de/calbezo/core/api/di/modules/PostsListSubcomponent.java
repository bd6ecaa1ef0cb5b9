package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.posts.PostsList;

/**
 * Lets the dispatching injector build a PostsList injector through Builder.
 */
public interface PostsListSubcomponent extends AndroidInjector<PostsList> {

    interface Builder extends AndroidInjector.Factory<PostsList> { }
}
