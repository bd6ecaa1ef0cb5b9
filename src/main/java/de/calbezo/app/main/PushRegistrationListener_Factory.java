/*
 * Dagger factory for PushRegistrationListenerImpl with no dependencies, so a single shared factory
 * lives in a holder class and create() returns it.
 */
package de.calbezo.app.main;

import dagger.internal.Factory;

public final class PushRegistrationListener_Factory implements Factory<PushRegistrationListenerImpl> {
  @Override
  public PushRegistrationListenerImpl get() {
    // Each get() still returns a new listener.
    return newInstance();
  }

  public static PushRegistrationListener_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PushRegistrationListenerImpl newInstance() {
    return new PushRegistrationListenerImpl();
  }

  /**
   * Initialized on first access, so the shared factory is created lazily and only once.
   */
  private static final class InstanceHolder {
    private static final PushRegistrationListener_Factory INSTANCE = new PushRegistrationListener_Factory();
  }
}
