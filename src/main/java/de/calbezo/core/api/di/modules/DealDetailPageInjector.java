/*
 * Injects dependencies into a DealDetailPage; the nested Builder creates that injector per
 * instance.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.details.DealDetailPage;

public interface DealDetailPageInjector extends AndroidInjector<DealDetailPage> {
  interface Builder extends AndroidInjector.Factory<DealDetailPage> {
  }
}
