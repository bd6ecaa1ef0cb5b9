/*
 * Dagger factory for NotificationDeleteResolverImpl with no dependencies, so a single shared
 * factory lives in a holder class and create() returns it.
 */
package de.calbezo.app.main;

import dagger.internal.Factory;

public final class NotificationDeleteResolver_Factory implements Factory<NotificationDeleteResolverImpl> {
  @Override
  public NotificationDeleteResolverImpl get() {
    // Each get() still returns a new resolver.
    return newInstance();
  }

  public static NotificationDeleteResolver_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NotificationDeleteResolverImpl newInstance() {
    return new NotificationDeleteResolverImpl();
  }

  /**
   * Initialized on first access, so the shared factory is created lazily and only once.
   */
  private static final class InstanceHolder {
    private static final NotificationDeleteResolver_Factory INSTANCE = new NotificationDeleteResolver_Factory();
  }
}
