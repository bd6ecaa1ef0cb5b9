package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.details.PostDetails;

/**
 * Lets the dispatching injector build a PostDetails injector through Builder.
 */
public interface PostDetailsSubcomponent extends AndroidInjector<PostDetails> {

    interface Builder extends AndroidInjector.Factory<PostDetails> { }
}
