/*
 * Injects dependencies into a ShopsList; the nested Builder creates the injector.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.shops.ShopsList;

public interface ShopsListInjector extends AndroidInjector<ShopsList> {
  interface Builder extends AndroidInjector.Factory<ShopsList> {
  }
}
