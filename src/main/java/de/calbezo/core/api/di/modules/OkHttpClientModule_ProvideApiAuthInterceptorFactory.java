/*
 * Produces the API auth interceptor from OkHttpClientModule. get() resolves the Application from
 * its provider and hands it to the static proxy. The proxy calls the module method and throws a
 * NullPointerException with the @Provides message if the result is null. Nothing is cached, so
 * each get() returns a new interceptor.
 */
package de.calbezo.core.api.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class OkHttpClientModule_ProvideApiAuthInterceptorFactory implements Factory<Interceptor> {
    private final OkHttpClientModule module;

    private final Provider<Application> applicationProvider;

    public OkHttpClientModule_ProvideApiAuthInterceptorFactory(OkHttpClientModule module,
                                                               Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Interceptor get() {
        return proxyProvideApiAuthInterceptor(module, applicationProvider.get());
    }

    /**
     * Same as the constructor: it only stores the provider, so no Application is needed until
     * get() runs.
     */
    public static OkHttpClientModule_ProvideApiAuthInterceptorFactory create(OkHttpClientModule module,
                                              Provider<Application> applicationProvider) {
        return new OkHttpClientModule_ProvideApiAuthInterceptorFactory(module, applicationProvider);
    }

    /** Proxies {@link OkHttpClientModule#provideApiAuthInterceptor(Application)}. */
    public static Interceptor proxyProvideApiAuthInterceptor(OkHttpClientModule instance,
                                                             Application application) {
        return Preconditions.checkNotNull(instance.provideApiAuthInterceptor(application),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
