/*
 * Member injector for FeedPostsList; the nested Builder creates it for each list instance.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.posts.FeedPostsList;

public interface FeedPostsListInjector extends AndroidInjector<FeedPostsList> {
  interface Builder extends AndroidInjector.Factory<FeedPostsList> {
  }
}
