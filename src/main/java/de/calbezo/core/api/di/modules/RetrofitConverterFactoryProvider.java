/*
 * Supplies Retrofit's Converter.Factory from RetrofitModule.provideConverterFactory, with no
 * further dependencies. It feeds the converter argument of each Retrofit factory.
 */
package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Converter;

public final class RetrofitConverterFactoryProvider implements Factory<Converter.Factory> {
  private final RetrofitModule module;

  public RetrofitConverterFactoryProvider(RetrofitModule module) {
    this.module = module;
  }

  public static RetrofitConverterFactoryProvider create(RetrofitModule module) {
    return new RetrofitConverterFactoryProvider(module);
  }

  public static Converter.Factory provideConverterFactory(RetrofitModule instance) {
    // A null converter factory throws NullPointerException with this message instead of reaching
    // Retrofit.
    return Preconditions.checkNotNull(instance.provideConverterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Converter.Factory get() {
    // The module is asked again on every call; this class caches nothing.
    return provideConverterFactory(module);
  }
}
