/*
 * Creates the ReactivePushApiService by handing a Retrofit to
 * ApiServicesModule.provideReactivePushApiService. The Retrofit comes from the provider given at
 * construction and is resolved each time get() runs. The static method allows the same creation
 * with explicit arguments and keeps the null guard.
 */
package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.calbezo.core.api.ReactivePushApiService;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ReactivePushApiServiceFactory implements Factory<ReactivePushApiService> {
  private final ApiServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ReactivePushApiServiceFactory(ApiServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  public static ReactivePushApiServiceFactory create(ApiServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ReactivePushApiServiceFactory(module, retrofitProvider);
  }

  public static ReactivePushApiService provideReactivePushApiService(ApiServicesModule instance,
      Retrofit retrofit) {
    // If the module returns null, a NullPointerException with this message is thrown.
    return Preconditions.checkNotNull(instance.provideReactivePushApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ReactivePushApiService get() {
    // Each call fetches Retrofit again and asks the module for a new service result.
    return provideReactivePushApiService(module, retrofitProvider.get());
  }
}
