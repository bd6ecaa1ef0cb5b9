package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.details.PostDetailPage;

/**
 * Lets the dispatching injector build a PostDetailPage injector through Factory.
 */
public interface PostDetailPageSubcomponent extends AndroidInjector<PostDetailPage> {

    interface Factory extends AndroidInjector.Factory<PostDetailPage> { }
}
