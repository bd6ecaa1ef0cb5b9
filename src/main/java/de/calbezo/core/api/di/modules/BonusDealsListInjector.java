/*
 * Injects dependencies into a BonusDealsList; the nested Builder factory creates that injector.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.posts.BonusDealsList;

public interface BonusDealsListInjector extends AndroidInjector<BonusDealsList> {
  interface Builder extends AndroidInjector.Factory<BonusDealsList> {
  }
}
