/*
 * Creates the ReactiveApiService by passing a Retrofit instance to
 * ApiServicesModule.provideReactiveApiService. The Retrofit is taken from its provider each time
 * get() runs. Which Retrofit that is depends on how the provider was wired, since several Retrofit
 * factories exist alongside this one.
 */
package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.calbezo.core.api.ReactiveApiService;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ReactiveApiServiceFactory implements Factory<ReactiveApiService> {
  private final ApiServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ReactiveApiServiceFactory(ApiServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  public static ReactiveApiServiceFactory create(ApiServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ReactiveApiServiceFactory(module, retrofitProvider);
  }

  public static ReactiveApiService provideReactiveApiService(ApiServicesModule instance,
      Retrofit retrofit) {
    // The module's result is null-checked; null throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideReactiveApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ReactiveApiService get() {
    // The Retrofit is fetched at call time, so building this factory does not build Retrofit.
    return provideReactiveApiService(module, retrofitProvider.get());
  }
}
