package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.main.MainActivity;

/**
 * Lets the dispatching injector build a MainActivity injector through Builder.
 */
public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {

    interface Builder extends AndroidInjector.Factory<MainActivity> { }
}
