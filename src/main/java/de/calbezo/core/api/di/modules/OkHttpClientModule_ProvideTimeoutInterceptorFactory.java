/*
 * Produces the header-driven timeout interceptor; it needs only the module, and each get() goes
 * through the proxy, creating a new interceptor and rejecting null.
 */
package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class OkHttpClientModule_ProvideTimeoutInterceptorFactory implements Factory<Interceptor> {
    private final OkHttpClientModule module;

    public OkHttpClientModule_ProvideTimeoutInterceptorFactory(OkHttpClientModule module) {
        this.module = module;
    }

    @Override
    public Interceptor get() {
        return proxyProvideTimeoutInterceptor(module);
    }

    /**
     * There are no providers to store, so create() just wraps the module.
     */
    public static OkHttpClientModule_ProvideTimeoutInterceptorFactory create(OkHttpClientModule module) {
        return new OkHttpClientModule_ProvideTimeoutInterceptorFactory(module);
    }

    /** Proxies {@link OkHttpClientModule#provideTimeoutInterceptor()}. */
    public static Interceptor proxyProvideTimeoutInterceptor(OkHttpClientModule instance) {
        return Preconditions.checkNotNull(instance.provideTimeoutInterceptor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
