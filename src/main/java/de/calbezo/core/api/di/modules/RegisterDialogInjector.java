/*
 * Injects dependencies into a RegisterDialog; the nested Builder factory creates the injector.
 */
package de.calbezo.core.api.di.modules;

import dagger.android.AndroidInjector;

import de.calbezo.app.account.RegisterDialog;

public interface RegisterDialogInjector extends AndroidInjector<RegisterDialog> {
  interface Builder extends AndroidInjector.Factory<RegisterDialog> {
  }
}
