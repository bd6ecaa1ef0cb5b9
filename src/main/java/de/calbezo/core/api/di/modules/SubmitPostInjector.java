/*
 * Member injector for SubmitPost; the nested Builder creates it per instance.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.community.SubmitPost;

public interface SubmitPostInjector extends AndroidInjector<SubmitPost> {
  interface Builder extends AndroidInjector.Factory<SubmitPost> {
  }
}
