/*
 * Member injector for FavoriteAndTopDealsList, created through the nested Builder from the list
 * instance.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.posts.FavoriteAndTopDealsList;

public interface FavoriteAndTopDealsListInjector extends AndroidInjector<FavoriteAndTopDealsList> {
  interface Builder extends AndroidInjector.Factory<FavoriteAndTopDealsList> {
  }
}
