/*
 * Produces the Retrofit returned by RetrofitModule.provideRetrofitAlternate. It combines a
 * CallAdapter.Factory and a Converter.Factory, resolved eagerly in get(), with an OkHttpClient
 * wrapped in a Lazy. The module therefore receives the client without it being built yet. It
 * differs from the main and backup Retrofit factories only in the module method called.
 */
package de.calbezo.core.api.di.modules;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class RetrofitAlternateFactory implements Factory<Retrofit> {
  private final RetrofitModule module;

  private final Provider<CallAdapter.Factory> callAdapterFactoryProvider;

  private final Provider<Converter.Factory> converterFactoryProvider;

  /**
   * Held as a Provider and not resolved in get(); it is turned into a Lazy there so the client is
   * built on first use.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public RetrofitAlternateFactory(RetrofitModule module,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.callAdapterFactoryProvider = callAdapterFactoryProvider;
    this.converterFactoryProvider = converterFactoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static RetrofitAlternateFactory create(RetrofitModule module,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new RetrofitAlternateFactory(module, callAdapterFactoryProvider, converterFactoryProvider, okHttpClientProvider);
  }

  public static Retrofit provideRetrofit(RetrofitModule instance,
      CallAdapter.Factory callAdapterFactory, Converter.Factory converterFactory,
      Lazy<OkHttpClient> okHttpClient) {
    // Calls provideRetrofitAlternate; a null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideRetrofitAlternate(callAdapterFactory, converterFactory, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Retrofit get() {
    // DoubleCheck.lazy makes the OkHttpClient provider run at most once per returned Lazy, on its
    // first get(). If the module never calls get() on it, no client is built. Every call here
    // makes a new Lazy, so two Retrofit instances do not share that memoised client.
    return provideRetrofit(module, callAdapterFactoryProvider.get(), converterFactoryProvider.get(), DoubleCheck.lazy(okHttpClientProvider));
  }
}
