package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.details.PostDetailPage;

/**
 * Lets the dispatching injector build a PostDetailPage injector through Builder.
 */
public interface PostDetailPageSubcomponent extends AndroidInjector<PostDetailPage> {

    interface Builder extends AndroidInjector.Factory<PostDetailPage> { }
}
