/*
 * Member injector for PostExtrasPage; the nested Builder factory creates it from the page.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.details.PostExtrasPage;

public interface PostExtrasPageInjector extends AndroidInjector<PostExtrasPage> {
  interface Builder extends AndroidInjector.Factory<PostExtrasPage> {
  }
}
