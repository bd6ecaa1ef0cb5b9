package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.details.PostDetails;

/**
 * Lets the dispatching injector build a PostDetails injector through Factory.
 */
public interface PostDetailsSubcomponent extends AndroidInjector<PostDetails> {

    interface Factory extends AndroidInjector.Factory<PostDetails> { }
}
