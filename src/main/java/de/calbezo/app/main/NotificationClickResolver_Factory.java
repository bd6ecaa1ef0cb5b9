/*
 * Dagger factory for NotificationClickResolverImpl with no dependencies, so a single shared
 * factory lives in a holder class and create() returns it.
 */
package de.calbezo.app.main;

import dagger.internal.Factory;

public final class NotificationClickResolver_Factory implements Factory<NotificationClickResolverImpl> {
  @Override
  public NotificationClickResolverImpl get() {
    // Each get() still returns a new resolver.
    return newInstance();
  }

  public static NotificationClickResolver_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NotificationClickResolverImpl newInstance() {
    return new NotificationClickResolverImpl();
  }

  /**
   * The holder class is initialized on first access, so the instance is created lazily and only
   * once.
   */
  private static final class InstanceHolder {
    private static final NotificationClickResolver_Factory INSTANCE = new NotificationClickResolver_Factory();
  }
}
