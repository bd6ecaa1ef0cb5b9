/*
 * Supplies the connectivity interceptor through Dagger. get() takes an ApiInterceptorSource from
 * its provider at call time and hands it to the module's provideConnectivityInterceptor. The
 * static provideInterceptor lets callers build the interceptor from a module and source directly,
 * without a Provider. A null from the module fails with the Preconditions message and is never
 * returned.
 */
package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.calbezo.core.api.interceptors.ApiInterceptorSource;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class ConnectivityInterceptorFactory implements Factory<Interceptor> {
  private final OkHttpClientModule module;

  private final Provider<ApiInterceptorSource> interceptorSourceProvider;

  public ConnectivityInterceptorFactory(OkHttpClientModule module,
      Provider<ApiInterceptorSource> interceptorSourceProvider) {
    this.module = module;
    this.interceptorSourceProvider = interceptorSourceProvider;
  }

  public static ConnectivityInterceptorFactory create(OkHttpClientModule module,
      Provider<ApiInterceptorSource> interceptorSourceProvider) {
    return new ConnectivityInterceptorFactory(module, interceptorSourceProvider);
  }

  public static Interceptor provideInterceptor(OkHttpClientModule instance,
      ApiInterceptorSource interceptorSource) {
    return Preconditions.checkNotNull(instance.provideConnectivityInterceptor(interceptorSource), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Interceptor get() {
    // Each call asks the provider again and calls the module again, so this factory keeps no
    // instance of its own between calls.
    return provideInterceptor(module, interceptorSourceProvider.get());
  }
}
