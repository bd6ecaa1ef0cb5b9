/*
 * Injects dependencies into a HotPostsList; the nested Builder creates that injector.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.posts.HotPostsList;

public interface HotPostsListInjector extends AndroidInjector<HotPostsList> {
  interface Builder extends AndroidInjector.Factory<HotPostsList> {
  }
}
