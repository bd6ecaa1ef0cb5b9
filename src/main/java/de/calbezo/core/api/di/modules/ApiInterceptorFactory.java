package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.calbezo.core.api.interceptors.ApiInterceptorSource;

import javax.inject.Provider;

import okhttp3.Interceptor;

/**
 * Turns an ApiInterceptorSource into an Interceptor through provideConnectivityInterceptor.
 */
public final class ApiInterceptorFactory implements Factory<Interceptor> {
  private final OkHttpClientModule module;

  private final Provider<ApiInterceptorSource> interceptorProvider;

  public ApiInterceptorFactory(OkHttpClientModule module,
      Provider<ApiInterceptorSource> interceptorProvider) {
    this.module = module;
    this.interceptorProvider = interceptorProvider;
  }

  public static ApiInterceptorFactory create(OkHttpClientModule module,
      Provider<ApiInterceptorSource> interceptorProvider) {
    return new ApiInterceptorFactory(module, interceptorProvider);
  }

  public static Interceptor provideInterceptor(OkHttpClientModule instance,
      ApiInterceptorSource interceptor) {
    // A null interceptor from the module fails here with NullPointerException.
    return Preconditions.checkNotNull(instance.provideConnectivityInterceptor(interceptor), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Interceptor get() {
    // A source is requested on every call, so reuse depends on its provider.
    return provideInterceptor(module, interceptorProvider.get());
  }
}
