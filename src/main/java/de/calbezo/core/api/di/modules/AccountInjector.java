/*
 * Lets dagger.android inject members into an Account; the nested Builder creates the injector.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.account.Account;

public interface AccountInjector extends AndroidInjector<Account> {
  interface Builder extends AndroidInjector.Factory<Account> {
  }
}
