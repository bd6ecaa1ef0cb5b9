/*
 * Supplies AccountListener objects. The factory is a single instance created lazily in a nested
 * holder class, while get and newInstance build a new AccountListener on each call.
 */
package de.calbezo.app.main;

import dagger.internal.Factory;

public final class AccountListener_Factory implements Factory<AccountListener> {
    private static final class SingletonHolder {
        private static final AccountListener_Factory INSTANCE = new AccountListener_Factory();
    }

    public static AccountListener_Factory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static AccountListener newInstance() {
        return new AccountListener();
    }

    @Override
    public AccountListener get() {
        return newInstance();
    }
}
