/*
 * Injects dependencies into a UserDealsCategorizedPosts; the nested Builder factory creates the
 * injector from that instance.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.posts.UserDealsCategorizedPosts;

public interface UserDealsCategorizedPostsInjector extends AndroidInjector<UserDealsCategorizedPosts> {
  interface Builder extends AndroidInjector.Factory<UserDealsCategorizedPosts> {
  }
}
