/*
 * Supplies Retrofit's CallAdapter.Factory from RetrofitModule.provideCallAdapterFactory, which
 * needs no other dependencies. The three Retrofit factories take this as their first resolved
 * input.
 */
package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.CallAdapter;

public final class RetrofitCallAdapterFactoryProvider implements Factory<CallAdapter.Factory> {
  private final RetrofitModule module;

  public RetrofitCallAdapterFactoryProvider(RetrofitModule module) {
    this.module = module;
  }

  public static RetrofitCallAdapterFactoryProvider create(RetrofitModule module) {
    return new RetrofitCallAdapterFactoryProvider(module);
  }

  public static CallAdapter.Factory provideCallAdapterFactory(RetrofitModule instance) {
    // A null factory from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideCallAdapterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CallAdapter.Factory get() {
    // The module method runs on each call, so any sharing of the factory depends on the module or
    // on how the provider is wrapped.
    return provideCallAdapterFactory(module);
  }
}
