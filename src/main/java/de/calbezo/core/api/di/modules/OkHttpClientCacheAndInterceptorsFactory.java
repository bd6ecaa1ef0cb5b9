/*
 * Assembles the OkHttpClient that takes a Cache plus logging, connectivity and push-auth
 * interceptors. Each comes from its own provider, and all four are resolved only inside get().
 * They are then passed to OkHttpClientModule.provideOkHttpClient, so how the client is configured
 * is decided there. The static provideOkHttpClient performs the same call with values already in
 * hand and guards against a null client.
 */
package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class OkHttpClientCacheAndInterceptorsFactory implements Factory<OkHttpClient> {
  private final OkHttpClientModule module;

  private final Provider<Cache> cacheProvider;

  /**
   * This field and the next two share the type Provider<Interceptor>, so swapping constructor
   * arguments still compiles but wires the wrong interceptor into each slot.
   */
  private final Provider<Interceptor> loggingInterceptorProvider;

  private final Provider<Interceptor> connectivityInterceptorProvider;

  private final Provider<Interceptor> pushAuthInterceptorProvider;

  /**
   * Argument order must match the field names because the three interceptor providers cannot be
   * told apart by type.
   */
  public OkHttpClientCacheAndInterceptorsFactory(OkHttpClientModule module,
      Provider<Cache> cacheProvider, Provider<Interceptor> loggingInterceptorProvider,
      Provider<Interceptor> connectivityInterceptorProvider,
      Provider<Interceptor> pushAuthInterceptorProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.connectivityInterceptorProvider = connectivityInterceptorProvider;
    this.pushAuthInterceptorProvider = pushAuthInterceptorProvider;
  }

  public static OkHttpClientCacheAndInterceptorsFactory create(OkHttpClientModule module,
      Provider<Cache> cacheProvider, Provider<Interceptor> loggingInterceptorProvider,
      Provider<Interceptor> connectivityInterceptorProvider,
      Provider<Interceptor> pushAuthInterceptorProvider) {
    return new OkHttpClientCacheAndInterceptorsFactory(module, cacheProvider, loggingInterceptorProvider, connectivityInterceptorProvider, pushAuthInterceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(OkHttpClientModule instance, Cache cache,
      Interceptor loggingInterceptor, Interceptor connectivityInterceptor,
      Interceptor pushAuthInterceptor) {
    // If the module returns null, a NullPointerException with this message is thrown instead.
    return Preconditions.checkNotNull(instance.provideOkHttpClient(cache, loggingInterceptor, connectivityInterceptor, pushAuthInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public OkHttpClient get() {
    // Java evaluates arguments left to right, so the cache is fetched first, then the logging,
    // connectivity and push-auth interceptors in that order. Any provider that throws stops the
    // rest from being fetched.
    return provideOkHttpClient(module, cacheProvider.get(), loggingInterceptorProvider.get(), connectivityInterceptorProvider.get(), pushAuthInterceptorProvider.get());
  }
}
