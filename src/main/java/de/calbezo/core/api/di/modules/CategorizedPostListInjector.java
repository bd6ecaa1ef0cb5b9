/*
 * Member injector for CategorizedPostList, obtained through the nested Builder factory for each
 * instance.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.posts.CategorizedPostList;

public interface CategorizedPostListInjector extends AndroidInjector<CategorizedPostList> {
  interface Builder extends AndroidInjector.Factory<CategorizedPostList> {
  }
}
