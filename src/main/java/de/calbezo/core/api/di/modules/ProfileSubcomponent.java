package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.community.Profile;

/**
 * Lets the dispatching injector build a Profile injector through Factory.
 */
public interface ProfileSubcomponent extends AndroidInjector<Profile> {

    interface Factory extends AndroidInjector.Factory<Profile> { }
}
