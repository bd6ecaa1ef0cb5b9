package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.community.Profile;

/**
 * Lets the dispatching injector build a Profile injector through Builder.
 */
public interface ProfileSubcomponent extends AndroidInjector<Profile> {

    interface Builder extends AndroidInjector.Factory<Profile> { }
}
