/*
 * Member injector for UserDealsSpinnerPosts; the nested Builder factory creates it from the
 * instance.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.posts.UserDealsSpinnerPosts;

public interface UserDealsSpinnerPostsInjector extends AndroidInjector<UserDealsSpinnerPosts> {
  interface Builder extends AndroidInjector.Factory<UserDealsSpinnerPosts> {
  }
}
