/*
 * Supplies the logging Interceptor from OkHttpClientModule.provideLoggingInterceptor, which takes
 * no arguments. get() calls the module anew each time and rejects a null result.
 */
package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class LoggingInterceptorFactory implements Factory<Interceptor> {
  private final OkHttpClientModule module;

  public LoggingInterceptorFactory(OkHttpClientModule module) {
    this.module = module;
  }

  public static LoggingInterceptorFactory create(OkHttpClientModule module) {
    return new LoggingInterceptorFactory(module);
  }

  public static Interceptor provideInterceptor(OkHttpClientModule instance) {
    // A null interceptor throws NullPointerException with this message instead of reaching the
    // client builder.
    return Preconditions.checkNotNull(instance.provideLoggingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Interceptor get() {
    return provideInterceptor(module);
  }
}
