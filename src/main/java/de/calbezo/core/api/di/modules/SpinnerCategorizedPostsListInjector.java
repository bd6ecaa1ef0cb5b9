/*
 * Injects dependencies into a SpinnerCategorizedPostsList; the nested Builder factory creates that
 * injector from the list.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.posts.SpinnerCategorizedPostsList;

public interface SpinnerCategorizedPostsListInjector extends AndroidInjector<SpinnerCategorizedPostsList> {
  interface Builder extends AndroidInjector.Factory<SpinnerCategorizedPostsList> {
  }
}
