/*
 * Supplies the main API client from the seven-argument provideOkHttpClient overload. The
 * constructor and create() only store providers. get() resolves every provider in declaration
 * order and hands the results to the static proxy, which calls the module and rejects a null
 * client. The position of each interceptor decides where it sits in the built client's chain, so
 * swapping two of them changes the order, for example putting logging ahead of the auth headers.
 */
package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The interceptors are matched to the module's parameters only by position, and each get() builds
 * a new client.
 */
public final class OkHttpClientModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
    private final OkHttpClientModule module;

    private final Provider<Cache> cacheProvider;

    /**
     * All four Interceptor providers share one type, so the field names are the only link to the
     * module parameter each one feeds.
     */
    private final Provider<Interceptor> loggingInterceptorProvider;

    private final Provider<Interceptor> connectivityInterceptorProvider;

    /**
     * Supplies the session refresh path; the module hands it to builder.authenticator instead of
     * adding it as an interceptor.
     */
    private final Provider<Authenticator> authenticatorProvider;

    private final Provider<Interceptor> apiAuthInterceptorProvider;

    private final Provider<Interceptor> timeoutInterceptorProvider;

    private final Provider<Interceptor> sessionHeaderInterceptorProvider;

    /**
     * The parameter order here must match get(), create() and the proxy, because all four pass the
     * same list by position.
     */
    public OkHttpClientModule_ProvideOkHttpClientFactory(OkHttpClientModule module,
                                                         Provider<Cache> cacheProvider, Provider<Interceptor> loggingInterceptorProvider,
                                                         Provider<Interceptor> connectivityInterceptorProvider, Provider<Authenticator> authenticatorProvider,
                                                         Provider<Interceptor> apiAuthInterceptorProvider, Provider<Interceptor> timeoutInterceptorProvider,
                                                         Provider<Interceptor> sessionHeaderInterceptorProvider) {
        this.module = module;
        this.cacheProvider = cacheProvider;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
        this.connectivityInterceptorProvider = connectivityInterceptorProvider;
        this.authenticatorProvider = authenticatorProvider;
        this.apiAuthInterceptorProvider = apiAuthInterceptorProvider;
        this.timeoutInterceptorProvider = timeoutInterceptorProvider;
        this.sessionHeaderInterceptorProvider = sessionHeaderInterceptorProvider;
    }

    @Override
    public OkHttpClient get() {
        // Each call resolves all seven providers before the client is built, and the module
        // installs the interceptors in its own fixed order: connectivity, timeout, auth, session
        // header, logging.
        return proxyProvideOkHttpClient(module, cacheProvider.get(),
                loggingInterceptorProvider.get(), connectivityInterceptorProvider.get(), authenticatorProvider.get(),
                apiAuthInterceptorProvider.get(), timeoutInterceptorProvider.get(), sessionHeaderInterceptorProvider.get());
    }

    /**
     * Static creation path with the same argument order as the constructor; no provider is called
     * here.
     */
    public static OkHttpClientModule_ProvideOkHttpClientFactory create(OkHttpClientModule module, Provider<Cache> cacheProvider,
                                               Provider<Interceptor> loggingInterceptorProvider, Provider<Interceptor> connectivityInterceptorProvider,
                                               Provider<Authenticator> authenticatorProvider, Provider<Interceptor> apiAuthInterceptorProvider,
                                               Provider<Interceptor> timeoutInterceptorProvider, Provider<Interceptor> sessionHeaderInterceptorProvider) {
        return new OkHttpClientModule_ProvideOkHttpClientFactory(module, cacheProvider, loggingInterceptorProvider, connectivityInterceptorProvider,
                authenticatorProvider, apiAuthInterceptorProvider, timeoutInterceptorProvider, sessionHeaderInterceptorProvider);
    }

    /** Proxies {@link OkHttpClientModule#provideOkHttpClient(Cache, Interceptor, Interceptor, Authenticator, Interceptor, Interceptor, Interceptor)}. */
    public static OkHttpClient proxyProvideOkHttpClient(OkHttpClientModule instance, Cache cache,
                                                        Interceptor loggingInterceptor, Interceptor connectivityInterceptor,
                                                        Authenticator authenticator, Interceptor apiAuthInterceptor, Interceptor timeoutInterceptor,
                                                        Interceptor sessionHeaderInterceptor) {
        // Reordering providers compiles silently.
        return Preconditions.checkNotNull(instance.provideOkHttpClient(cache, loggingInterceptor,
                connectivityInterceptor, authenticator, apiAuthInterceptor, timeoutInterceptor, sessionHeaderInterceptor),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
