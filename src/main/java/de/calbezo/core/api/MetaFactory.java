/*
 * Builds a Meta from seven injected providers. create stores the providers. get asks each provider
 * for a value every time it is called and passes them to newInstance, so a provider that returns
 * new objects gives each Meta its own. newInstance calls the Meta constructor directly, which lets
 * a caller that already holds the dependencies skip the providers.
 */
package de.calbezo.core.api;

import android.app.Application;

import dagger.internal.Factory;

import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.push.PushManager;

import javax.inject.Provider;

public final class MetaFactory implements Factory<Meta> {
  private final Provider<Application> applicationProvider;
  private final Provider<Repository> repositoryProvider;
  private final Provider<AppMetaCallbacks> callbacksProvider;
  private final Provider<AccountManager.Listener> listenerProvider;
  private final Provider<PushManager.RegistrationListener> registrationListenerProvider;
  private final Provider<PushManager.NotificationClickResolver> clickResolverProvider;
  private final Provider<PushManager.NotificationDeleteResolver> deleteResolverProvider;

  public MetaFactory(Provider<Application> applicationProvider,
      Provider<Repository> repositoryProvider, Provider<AppMetaCallbacks> callbacksProvider,
      Provider<AccountManager.Listener> listenerProvider,
      Provider<PushManager.RegistrationListener> registrationListenerProvider,
      Provider<PushManager.NotificationClickResolver> clickResolverProvider,
      Provider<PushManager.NotificationDeleteResolver> deleteResolverProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.callbacksProvider = callbacksProvider;
    this.listenerProvider = listenerProvider;
    this.registrationListenerProvider = registrationListenerProvider;
    this.clickResolverProvider = clickResolverProvider;
    this.deleteResolverProvider = deleteResolverProvider;
  }

  @Override
  public Meta get() {
    // The argument order must match newInstance and the Meta constructor. Several parameters are
    // listener types that could be swapped without a compile error.
    return newInstance(applicationProvider.get(), repositoryProvider.get(), callbacksProvider.get(), listenerProvider.get(), registrationListenerProvider.get(), clickResolverProvider.get(), deleteResolverProvider.get());
  }

  public static MetaFactory create(Provider<Application> applicationProvider,
      Provider<Repository> repositoryProvider, Provider<AppMetaCallbacks> callbacksProvider,
      Provider<AccountManager.Listener> listenerProvider,
      Provider<PushManager.RegistrationListener> registrationListenerProvider,
      Provider<PushManager.NotificationClickResolver> clickResolverProvider,
      Provider<PushManager.NotificationDeleteResolver> deleteResolverProvider) {
    return new MetaFactory(applicationProvider, repositoryProvider, callbacksProvider, listenerProvider, registrationListenerProvider, clickResolverProvider, deleteResolverProvider);
  }

  /**
   * Takes no providers, so it builds a Meta from instances the caller already has.
   */
  public static Meta newInstance(Application application, Repository repository,
      AppMetaCallbacks callbacks, AccountManager.Listener listener,
      PushManager.RegistrationListener registrationListener,
      PushManager.NotificationClickResolver clickResolver,
      PushManager.NotificationDeleteResolver deleteResolver) {
    return new Meta(application, repository, callbacks, listener, registrationListener, clickResolver, deleteResolver);
  }
}
