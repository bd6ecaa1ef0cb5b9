/*
 * Declares the root injector for AppController, with a Builder that takes the application before
 * build().
 */
package de.calbezo.core.api.di;

import dagger.android.AndroidInjector;

public interface AppComponent extends AndroidInjector<AppController> {
    void inject(AppController appController);

    interface Builder {

        Builder application(AppController application);

        AppComponent build();
    }
}
