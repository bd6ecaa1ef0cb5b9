/*
 * Exposes the AppController instance as the plain Application type.
 */
package de.calbezo.core.api.di.modules;

import android.app.Application;

import de.calbezo.core.api.di.AppController;

public class AppModule {

    Application provideApplication(AppController app) {
        return app;
    }
}
