/*
 * Member injector for ConsultingPage; the nested Builder factory produces it for a given instance.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.community.ConsultingPage;

public interface ConsultingPageInjector extends AndroidInjector<ConsultingPage> {
  interface Builder extends AndroidInjector.Factory<ConsultingPage> {
  }
}
