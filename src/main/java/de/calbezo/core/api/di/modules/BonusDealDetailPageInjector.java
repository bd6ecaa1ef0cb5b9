/*
 * Member injector for BonusDealDetailPage; the nested Builder creates one from the page instance.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.details.BonusDealDetailPage;

public interface BonusDealDetailPageInjector extends AndroidInjector<BonusDealDetailPage> {
  interface Builder extends AndroidInjector.Factory<BonusDealDetailPage> {
  }
}
