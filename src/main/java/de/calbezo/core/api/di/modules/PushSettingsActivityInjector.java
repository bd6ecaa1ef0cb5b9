/*
 * Member injector for PushSettingsActivity; the nested Builder factory creates one from the
 * activity.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.settings.PushSettingsActivity;

public interface PushSettingsActivityInjector extends AndroidInjector<PushSettingsActivity> {
  interface Builder extends AndroidInjector.Factory<PushSettingsActivity> {
  }
}
