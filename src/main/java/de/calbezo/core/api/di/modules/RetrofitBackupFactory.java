/*
 * Produces the Retrofit returned by RetrofitModule.provideRetrofitBackup from a
 * CallAdapter.Factory, a Converter.Factory and a lazily built OkHttpClient. The adapter and
 * converter factories are resolved in get(), while the client provider is wrapped in a Lazy and
 * handed to the module unresolved. Apart from the module method it calls, it matches the main and
 * alternate Retrofit factories.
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

public final class RetrofitBackupFactory implements Factory<Retrofit> {
  private final RetrofitModule module;

  private final Provider<CallAdapter.Factory> callAdapterFactoryProvider;

  private final Provider<Converter.Factory> converterFactoryProvider;

  /**
   * The client is deferred: only a Lazy over this provider reaches the module.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public RetrofitBackupFactory(RetrofitModule module,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.callAdapterFactoryProvider = callAdapterFactoryProvider;
    this.converterFactoryProvider = converterFactoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static RetrofitBackupFactory create(RetrofitModule module,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new RetrofitBackupFactory(module, callAdapterFactoryProvider, converterFactoryProvider, okHttpClientProvider);
  }

  public static Retrofit provideRetrofit(RetrofitModule instance,
      CallAdapter.Factory callAdapterFactory, Converter.Factory converterFactory,
      Lazy<OkHttpClient> okHttpClient) {
    // Routes to provideRetrofitBackup; a null result throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(instance.provideRetrofitBackup(callAdapterFactory, converterFactory, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Retrofit get() {
    // Arguments resolve left to right: call adapter factory, then converter factory, then the Lazy
    // wrapper, which does not yet call the client provider. Each invocation wraps the provider in
    // a fresh Lazy, so the client is memoised only within that one Retrofit.
    return provideRetrofit(module, callAdapterFactoryProvider.get(), converterFactoryProvider.get(), DoubleCheck.lazy(okHttpClientProvider));
  }
}
