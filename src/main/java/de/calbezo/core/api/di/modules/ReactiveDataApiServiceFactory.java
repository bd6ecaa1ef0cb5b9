/*
 * Creates the ReactiveDataApiService from a Retrofit through
 * ApiServicesModule.provideReactiveDataApiService. get() pulls the Retrofit from the stored
 * provider on every call before delegating. The static method offers the same path for a caller
 * that already holds both the module and the Retrofit.
 */
package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.calbezo.core.api.ReactiveDataApiService;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ReactiveDataApiServiceFactory implements Factory<ReactiveDataApiService> {
  private final ApiServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ReactiveDataApiServiceFactory(ApiServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  public static ReactiveDataApiServiceFactory create(ApiServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ReactiveDataApiServiceFactory(module, retrofitProvider);
  }

  public static ReactiveDataApiService provideReactiveDataApiService(ApiServicesModule instance,
      Retrofit retrofit) {
    // A null service from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideReactiveDataApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ReactiveDataApiService get() {
    // Because the Retrofit provider is resolved only here, errors in building Retrofit surface on
    // this call, not at construction.
    return provideReactiveDataApiService(module, retrofitProvider.get());
  }
}
