/*
 * Supplies the push-auth Interceptor by passing the Application to
 * OkHttpClientModule.providePushAuthInterceptor. The Application provider is stored and resolved
 * only when get() runs, so the interceptor is built on demand. The static provideInterceptor
 * performs the same call with explicit arguments. It serves as one of the inputs to the client
 * that also takes a Cache.
 */
package de.calbezo.core.api.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class PushAuthInterceptorFactory implements Factory<Interceptor> {
  private final OkHttpClientModule module;

  private final Provider<Application> applicationProvider;

  public PushAuthInterceptorFactory(OkHttpClientModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static PushAuthInterceptorFactory create(OkHttpClientModule module,
      Provider<Application> applicationProvider) {
    return new PushAuthInterceptorFactory(module, applicationProvider);
  }

  public static Interceptor provideInterceptor(OkHttpClientModule instance,
      Application application) {
    // A null interceptor from the module raises NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providePushAuthInterceptor(application), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Interceptor get() {
    // The module method runs on every call here; reuse of one interceptor depends on how the
    // caller holds it.
    return provideInterceptor(module, applicationProvider.get());
  }
}
