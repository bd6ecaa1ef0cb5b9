/*
 * Injects dependencies into a SubmitDeal; the nested Builder factory creates the injector.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.community.SubmitDeal;

public interface SubmitDealInjector extends AndroidInjector<SubmitDeal> {
  interface Builder extends AndroidInjector.Factory<SubmitDeal> {
  }
}
