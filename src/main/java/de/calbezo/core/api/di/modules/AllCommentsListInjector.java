/*
 * Member injector for AllCommentsList, built through its nested Builder factory from the instance.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.community.AllCommentsList;

public interface AllCommentsListInjector extends AndroidInjector<AllCommentsList> {
  interface Builder extends AndroidInjector.Factory<AllCommentsList> {
  }
}
