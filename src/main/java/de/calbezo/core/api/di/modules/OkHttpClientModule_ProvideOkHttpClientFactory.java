package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The ordinal field names do not match the module's parameter names. The interceptors are matched
 * only by position, and each get() builds a new client.
 */
public final class OkHttpClientModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
    private final OkHttpClientModule module;

    private final Provider<Cache> cacheProvider;

    private final Provider<Interceptor> firstInterceptorProvider;

    private final Provider<Interceptor> secondInterceptorProvider;

    private final Provider<Authenticator> authenticatorProvider;

    private final Provider<Interceptor> thirdInterceptorProvider;

    private final Provider<Interceptor> fourthInterceptorProvider;

    private final Provider<Interceptor> fifthInterceptorProvider;

    public OkHttpClientModule_ProvideOkHttpClientFactory(OkHttpClientModule module,
                                                         Provider<Cache> provider, Provider<Interceptor> provider2,
                                                         Provider<Interceptor> provider3, Provider<Authenticator> provider4,
                                                         Provider<Interceptor> provider5, Provider<Interceptor> provider6,
                                                         Provider<Interceptor> provider7) {
        this.module = module;
        this.cacheProvider = provider;
        this.firstInterceptorProvider = provider2;
        this.secondInterceptorProvider = provider3;
        this.authenticatorProvider = provider4;
        this.thirdInterceptorProvider = provider5;
        this.fourthInterceptorProvider = provider6;
        this.fifthInterceptorProvider = provider7;
    }

    @Override
    public OkHttpClient get() {
        return proxyProvideOkHttpClient(module, cacheProvider.get(),
                firstInterceptorProvider.get(), secondInterceptorProvider.get(), authenticatorProvider.get(),
                thirdInterceptorProvider.get(), fourthInterceptorProvider.get(), fifthInterceptorProvider.get());
    }

    public static OkHttpClientModule_ProvideOkHttpClientFactory create(OkHttpClientModule module, Provider<Cache> provider,
                                               Provider<Interceptor> provider3, Provider<Interceptor> provider4,
                                               Provider<Authenticator> provider5, Provider<Interceptor> provider6,
                                               Provider<Interceptor> provider7, Provider<Interceptor> provider8) {
        return new OkHttpClientModule_ProvideOkHttpClientFactory(module, provider, provider3, provider4,
                provider5, provider6, provider7, provider8);
    }

    /** Proxies {@link OkHttpClientModule#provideOkHttpClient(Cache, Interceptor, Interceptor, Authenticator, Interceptor, Interceptor, Interceptor)}. */
    public static OkHttpClient proxyProvideOkHttpClient(OkHttpClientModule instance, Cache cache,
                                                        Interceptor firstInterceptor, Interceptor secondInterceptor,
                                                        Authenticator authenticator, Interceptor thirdInterceptor, Interceptor fourthInterceptor,
                                                        Interceptor fifthInterceptor) {
        // By position: first is userAgentInterceptor, second is connectivityInterceptor, third is
        // apiAuthInterceptor, fourth is sessionHeaderInterceptor and fifth is loggingInterceptor.
        // Reordering providers compiles silently.
        return Preconditions.checkNotNull(instance.provideOkHttpClient(cache, firstInterceptor,
                secondInterceptor, authenticator, thirdInterceptor, fourthInterceptor, fifthInterceptor),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
