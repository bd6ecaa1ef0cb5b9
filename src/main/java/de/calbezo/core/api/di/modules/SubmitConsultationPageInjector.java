/*
 * Member injector for SubmitConsultationPage; the nested Builder creates it from the page
 * instance.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.community.SubmitConsultationPage;

public interface SubmitConsultationPageInjector extends AndroidInjector<SubmitConsultationPage> {
  interface Builder extends AndroidInjector.Factory<SubmitConsultationPage> {
  }
}
