/*
 * Dagger members injector that fills MainActivity's repository field from a provider.
 */
package de.calbezo.app.main;

import dagger.MembersInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
  private Provider<Repository> repositoryProvider;

  public MainActivityMembersInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  /** Injects the values Dagger found into instance. */
  public static void injectRepository(MainActivity instance, Repository repo) {
    // Writes the field directly, so MainActivity.repository must not be private.
    instance.repository = repo;
  }
}
