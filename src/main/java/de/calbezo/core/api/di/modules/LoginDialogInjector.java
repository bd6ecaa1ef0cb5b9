/*
 * Injects dependencies into a LoginDialog; the nested Builder creates the injector from the
 * dialog.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.account.LoginDialog;

public interface LoginDialogInjector extends AndroidInjector<LoginDialog> {
  interface Builder extends AndroidInjector.Factory<LoginDialog> {
  }
}
