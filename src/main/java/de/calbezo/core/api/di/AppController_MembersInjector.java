/*
 * Fills AppController's package-private meta and androidInjector fields from providers.
 * injectMembers asks each provider for a value on every call, meta first. The static helpers set a
 * single field from a value that is already resolved, without going through a provider.
 */
package de.calbezo.core.api.di;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import de.calbezo.core.api.Meta;

import javax.inject.Provider;

public final class AppController_MembersInjector implements MembersInjector<AppController> {
    private Provider<Meta> metaProvider;
    private Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

    public AppController_MembersInjector(Provider<Meta> metaProvider,
            Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
        this.metaProvider = metaProvider;
        this.androidInjectorProvider = androidInjectorProvider;
    }

    @Override
    public void injectMembers(AppController appController) {
        // Each get() may return a new instance or a shared one, depending on how the provider is
        // scoped.
        appController.meta = metaProvider.get();
        appController.androidInjector = androidInjectorProvider.get();
    }

    public static void injectMeta(AppController instance, Meta meta) {
        instance.meta = meta;
    }

    public static void injectAndroidInjector(AppController instance,
            DispatchingAndroidInjector<Object> androidInjector) {
        instance.androidInjector = androidInjector;
    }
}
