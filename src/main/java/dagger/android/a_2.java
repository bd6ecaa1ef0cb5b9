package dagger.android;

import android.app.Activity;
import android.app.Application;
import android.app.Service;

import dagger.internal.Preconditions;

/**
 * Injects members into an Activity or a Service through the {@link HasAndroidInjector} that its
 * Application implements.
 */
public final class a_2 {

  /**
   * Injects {@code activity} if its {@link android.app.Application} implements {@link
   * HasAndroidInjector}.
   *
   * @throws RuntimeException if the {@link android.app.Application} doesn't implement {@link
   *     HasAndroidInjector}.
   */
  public static void a(Activity activity) {
    Preconditions.checkNotNull(activity, "activity");
    Application application = activity.getApplication();
    // The cast below depends on this check. An Application without the interface fails here with a
    // message naming both classes, not with a ClassCastException.
    if (!(application instanceof HasAndroidInjector)) {
      throw new RuntimeException(
          String.format(
              "%s does not implement %s",
              application.getClass().getCanonicalName(),
              HasAndroidInjector.class.getCanonicalName()));
    }
    // Both public entry points end in the shared method below, with the Application as the
    // injector source.
    a(activity, (HasAndroidInjector) application);
  }

  /**
   * Injects {@code service} if its {@link android.app.Application} implements {@link
   * HasAndroidInjector}.
   *
   * @throws RuntimeException if the {@link android.app.Application} doesn't implement {@link
   *     HasAndroidInjector}.
   */
  public static void a(Service service) {
    Preconditions.checkNotNull(service, "service");
    Application application = service.getApplication();
    if (!(application instanceof HasAndroidInjector)) {
      throw new RuntimeException(
          String.format(
              "%s does not implement %s",
              application.getClass().getCanonicalName(),
              HasAndroidInjector.class.getCanonicalName()));
    }
    a(service, (HasAndroidInjector) application);
  }

  /**
   * The injector is fetched from the Application on every call. The Application's class fills the
   * %s of the message passed along with it.
   */
  private static void a(Object object, HasAndroidInjector hasDispatchingActivityInjector) {
    AndroidInjector<Object> injector =
        hasDispatchingActivityInjector.androidInjector();
    Preconditions.checkNotNull(
        injector, "%s.androidInjector() returned null", hasDispatchingActivityInjector.getClass());
    injector.inject(object);
  }
}
