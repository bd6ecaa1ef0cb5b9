/*
 * Builds the OkHttp Cache by passing the Application from its provider to
 * OkHttpClientModule.provideCache. get() resolves the Application when it is called, not at
 * construction, and then delegates to the static method. That method can also be called directly
 * with an explicit module and application.
 */
package de.calbezo.core.api.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;

public final class CacheFactory implements Factory<Cache> {
  private final OkHttpClientModule module;

  private final Provider<Application> applicationProvider;

  public CacheFactory(OkHttpClientModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static CacheFactory create(OkHttpClientModule module,
      Provider<Application> applicationProvider) {
    return new CacheFactory(module, applicationProvider);
  }

  public static Cache provideCache(OkHttpClientModule instance, Application application) {
    // A null Cache from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideCache(application), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Cache get() {
    return provideCache(module, applicationProvider.get());
  }
}
