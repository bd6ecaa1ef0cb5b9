/*
 * Produces the main Retrofit through RetrofitModule.provideRetrofit from a CallAdapter.Factory, a
 * Converter.Factory and a Lazy OkHttpClient. get() resolves the two factory providers immediately
 * but passes the client only as a Lazy. Client construction is therefore left to the module's
 * first use. The alternate and backup factories follow the same pattern with other module methods.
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

public final class RetrofitFactory implements Factory<Retrofit> {
  private final RetrofitModule module;

  private final Provider<CallAdapter.Factory> callAdapterFactoryProvider;

  private final Provider<Converter.Factory> converterFactoryProvider;

  /**
   * Never called directly; get() only wraps it in a Lazy.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public RetrofitFactory(RetrofitModule module,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.callAdapterFactoryProvider = callAdapterFactoryProvider;
    this.converterFactoryProvider = converterFactoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static RetrofitFactory create(RetrofitModule module,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new RetrofitFactory(module, callAdapterFactoryProvider, converterFactoryProvider, okHttpClientProvider);
  }

  public static Retrofit provideRetrofit(RetrofitModule instance,
      CallAdapter.Factory callAdapterFactory, Converter.Factory converterFactory,
      Lazy<OkHttpClient> okHttpClient) {
    // A null Retrofit from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideRetrofit(callAdapterFactory, converterFactory, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Retrofit get() {
    // DoubleCheck.lazy calls the client provider at most once per Lazy, on its first get(). A new
    // Lazy is built per call here, so memoisation covers only the one Retrofit being created.
    return provideRetrofit(module, callAdapterFactoryProvider.get(), converterFactoryProvider.get(), DoubleCheck.lazy(okHttpClientProvider));
  }
}
