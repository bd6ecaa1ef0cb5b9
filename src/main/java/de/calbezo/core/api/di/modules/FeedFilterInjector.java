/*
 * Injects dependencies into a FeedFilter; the nested Builder factory creates the injector.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.posts.FeedFilter;

public interface FeedFilterInjector extends AndroidInjector<FeedFilter> {
  interface Builder extends AndroidInjector.Factory<FeedFilter> {
  }
}
