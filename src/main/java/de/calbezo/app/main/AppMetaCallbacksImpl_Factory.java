/*
 * Dagger factory that builds AppMetaCallbacksImpl from a Repository provider.
 */
package de.calbezo.app.main;

import dagger.internal.Factory;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class AppMetaCallbacksImpl_Factory implements Factory<AppMetaCallbacksImpl> {
  private final Provider<Repository> repositoryProvider;

  public AppMetaCallbacksImpl_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AppMetaCallbacksImpl get() {
    // Asks the provider on every call, so each get() returns a new AppMetaCallbacksImpl.
    return newInstance(repositoryProvider.get());
  }

  public static AppMetaCallbacksImpl_Factory create(Provider<Repository> repositoryProvider) {
    return new AppMetaCallbacksImpl_Factory(repositoryProvider);
  }

  /**
   * Builds an instance straight from a Repository, bypassing the provider; the constructor is
   * package-private, so callers outside the package go through this method.
   */
  public static AppMetaCallbacksImpl newInstance(Repository repository) {
    return new AppMetaCallbacksImpl(repository);
  }
}
