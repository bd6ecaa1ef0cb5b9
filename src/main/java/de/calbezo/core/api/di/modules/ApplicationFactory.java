/*
 * Supplies the Application to the object graph by passing an AppController to
 * AppModule.provideApplication. get() pulls the controller from its provider on each call and
 * hands it to the static provideApplication, which can also be called directly when a module and
 * controller are already at hand.
 */
package de.calbezo.core.api.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.calbezo.core.api.di.AppController;

import javax.inject.Provider;

public final class ApplicationFactory implements Factory<Application> {
  private final AppModule module;

  private final Provider<AppController> appControllerProvider;

  public ApplicationFactory(AppModule module, Provider<AppController> appControllerProvider) {
    this.module = module;
    this.appControllerProvider = appControllerProvider;
  }

  public static ApplicationFactory create(AppModule module,
      Provider<AppController> appControllerProvider) {
    return new ApplicationFactory(module, appControllerProvider);
  }

  public static Application provideApplication(AppModule instance, AppController appController) {
    // A null from the module method throws NullPointerException with this message, so injected
    // code never receives null.
    return Preconditions.checkNotNull(instance.provideApplication(appController), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Application get() {
    // Each call asks the module again, so whether the same Application comes back depends on
    // AppModule.
    return provideApplication(module, appControllerProvider.get());
  }
}
