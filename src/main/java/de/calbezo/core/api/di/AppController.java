/*
 * Application that builds the root component in onCreate and injects itself, filling meta and the
 * dispatching injector; androidInjector() returns null until that injection has run.
 */
package de.calbezo.core.api.di;

import android.app.Application;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import de.calbezo.core.api.Meta;

public class AppController extends Application implements HasAndroidInjector {

    Meta meta;

    DispatchingAndroidInjector<Object> androidInjector;

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // super.onCreate() runs first, then the component is built with this instance and injects
        // it.
        DaggerAppComponent.builder().application(this).build().inject(this);
    }
}
