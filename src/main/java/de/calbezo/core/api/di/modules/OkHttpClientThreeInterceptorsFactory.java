/*
 * Builds an OkHttpClient from logging, connectivity and user-agent interceptors, with no Cache,
 * via OkHttpClientModule.provideOkHttpClient. The three interceptor providers are held until get()
 * resolves them and hands them to the module. The static provideOkHttpClient lets callers pass
 * interceptors directly and still gets the null check.
 */
package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class OkHttpClientThreeInterceptorsFactory implements Factory<OkHttpClient> {
  private final OkHttpClientModule module;

  /**
   * This and the next two fields all have type Provider<Interceptor>; only their position tells
   * them apart.
   */
  private final Provider<Interceptor> loggingInterceptorProvider;

  private final Provider<Interceptor> connectivityInterceptorProvider;

  private final Provider<Interceptor> userAgentInterceptorProvider;

  /**
   * Positional order is logging, connectivity, user-agent; a swap compiles silently because the
   * types match.
   */
  public OkHttpClientThreeInterceptorsFactory(OkHttpClientModule module,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<Interceptor> connectivityInterceptorProvider,
      Provider<Interceptor> userAgentInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.connectivityInterceptorProvider = connectivityInterceptorProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
  }

  public static OkHttpClientThreeInterceptorsFactory create(OkHttpClientModule module,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<Interceptor> connectivityInterceptorProvider,
      Provider<Interceptor> userAgentInterceptorProvider) {
    return new OkHttpClientThreeInterceptorsFactory(module, loggingInterceptorProvider, connectivityInterceptorProvider, userAgentInterceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(OkHttpClientModule instance,
      Interceptor loggingInterceptor, Interceptor connectivityInterceptor,
      Interceptor userAgentInterceptor) {
    // This calls the three-interceptor overload of provideOkHttpClient, not the one that also
    // takes a Cache.
    return Preconditions.checkNotNull(instance.provideOkHttpClient(loggingInterceptor, connectivityInterceptor, userAgentInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public OkHttpClient get() {
    // Arguments resolve left to right: logging first, then connectivity, then user-agent.
    return provideOkHttpClient(module, loggingInterceptorProvider.get(), connectivityInterceptorProvider.get(), userAgentInterceptorProvider.get());
  }
}
