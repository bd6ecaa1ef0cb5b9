/*
 * Member injector for SearchResultsPosts; the nested Builder factory creates it from that
 * instance.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.posts.SearchResultsPosts;

public interface SearchResultsPostsInjector extends AndroidInjector<SearchResultsPosts> {
  interface Builder extends AndroidInjector.Factory<SearchResultsPosts> {
  }
}
