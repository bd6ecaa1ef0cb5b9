/*
 * Injects dependencies into a ConsultationDetailPage; the nested Builder creates the injector from
 * that page.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.details.ConsultationDetailPage;

public interface ConsultationDetailPageInjector extends AndroidInjector<ConsultationDetailPage> {
  interface Builder extends AndroidInjector.Factory<ConsultationDetailPage> {
  }
}
