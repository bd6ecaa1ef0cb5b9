/*
 * Injects dependencies into a PushResultsList; the nested Builder creates the injector for it.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.posts.PushResultsList;

public interface PushResultsListInjector extends AndroidInjector<PushResultsList> {
  interface Builder extends AndroidInjector.Factory<PushResultsList> {
  }
}
