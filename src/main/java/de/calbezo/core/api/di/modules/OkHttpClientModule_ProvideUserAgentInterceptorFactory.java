/*
 * Produces the user-agent interceptor. get() resolves the Application and passes it through the
 * static proxy, which calls the module and rejects a null result. Each call returns a new
 * interceptor.
 */
package de.calbezo.core.api.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class OkHttpClientModule_ProvideUserAgentInterceptorFactory implements Factory<Interceptor> {
    private final OkHttpClientModule module;

    private final Provider<Application> applicationProvider;

    public OkHttpClientModule_ProvideUserAgentInterceptorFactory(OkHttpClientModule module,
                                                                 Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Interceptor get() {
        // The Application is resolved here, when get() runs, and captured by the interceptor,
        // which reads the user agent from it on every request.
        return proxyProvideUserAgentInterceptor(module, applicationProvider.get());
    }

    public static OkHttpClientModule_ProvideUserAgentInterceptorFactory create(OkHttpClientModule module,
                                              Provider<Application> applicationProvider) {
        return new OkHttpClientModule_ProvideUserAgentInterceptorFactory(module, applicationProvider);
    }

    /** Proxies {@link OkHttpClientModule#provideUserAgentInterceptor(Application)}. */
    public static Interceptor proxyProvideUserAgentInterceptor(OkHttpClientModule instance,
                                                               Application application) {
        return Preconditions.checkNotNull(instance.provideUserAgentInterceptor(application),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
