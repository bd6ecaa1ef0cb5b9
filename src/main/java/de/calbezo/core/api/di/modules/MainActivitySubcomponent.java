package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.main.MainActivity;

/**
 * Lets the dispatching injector build a MainActivity injector through Factory.
 */
public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {

    interface Factory extends AndroidInjector.Factory<MainActivity> { }
}
