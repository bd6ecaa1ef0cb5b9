package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Builds an OkHttpClient from three Interceptor bindings and no Cache.
 */
public final class OkHttpClientThreeInterceptorsFactory implements Factory<OkHttpClient> {
  private final OkHttpClientModule module;

  private final Provider<Interceptor> firstInterceptorProvider;

  private final Provider<Interceptor> secondInterceptorProvider;

  private final Provider<Interceptor> thirdInterceptorProvider;

  public OkHttpClientThreeInterceptorsFactory(OkHttpClientModule module,
      Provider<Interceptor> firstInterceptorProvider,
      Provider<Interceptor> secondInterceptorProvider,
      Provider<Interceptor> thirdInterceptorProvider) {
    this.module = module;
    this.firstInterceptorProvider = firstInterceptorProvider;
    this.secondInterceptorProvider = secondInterceptorProvider;
    this.thirdInterceptorProvider = thirdInterceptorProvider;
  }

  public static OkHttpClientThreeInterceptorsFactory create(OkHttpClientModule module,
      Provider<Interceptor> firstInterceptorProvider,
      Provider<Interceptor> secondInterceptorProvider,
      Provider<Interceptor> thirdInterceptorProvider) {
    return new OkHttpClientThreeInterceptorsFactory(module, firstInterceptorProvider, secondInterceptorProvider, thirdInterceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(OkHttpClientModule instance,
      Interceptor firstInterceptor, Interceptor secondInterceptor,
      Interceptor thirdInterceptor) {
    // Parameters are passed positionally, so swapping providers changes which interceptor the
    // module sees in each slot.
    return Preconditions.checkNotNull(instance.provideOkHttpClient(firstInterceptor, secondInterceptor, thirdInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public OkHttpClient get() {
    // Providers are resolved left to right. A failure in the first one means the second and third
    // are never requested.
    return provideOkHttpClient(module, firstInterceptorProvider.get(), secondInterceptorProvider.get(), thirdInterceptorProvider.get());
  }
}
