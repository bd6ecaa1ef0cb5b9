package de.calbezo.core.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.gson.Gson;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * The application context, its resources and the shared Gson, set once by init from
 * Application.onCreate and read statically everywhere else.
 */
public final class AppContext {

  /**
   * Compares names the way a reader sorts them: by the collation of getLocale(), ignoring case,
   * with null names first.
   */
  public static final Comparator<String> NAME_COMPARATOR = new Comparator<String>() {
    @Override public int compare(String lhs, String rhs) {
      if (lhs == null || rhs == null) {
        return lhs == null ? (rhs == null ? 0 : -1) : 1;
      }
      Collator collator = Collator.getInstance(getLocale());
      collator.setStrength(Collator.SECONDARY);
      return collator.compare(lhs, rhs);
    }
  };

  private static Application application;
  private static Gson jsonParser;
  private static Locale locale;

  private AppContext() {
  }

  /**
   * Sets the context, the JSON parser that Preferences and the error parsing share, and the locale
   * used for formatting (null follows the device). Preferences and AppLog are set up from the same
   * context.
   */
  public static void init(Application app, Gson parser, Locale formatLocale) {
    application = app;
    jsonParser = parser != null ? parser : new Gson();
    locale = formatLocale;
    Preferences.init(app);
    AppLog.init(app);
  }

  public static Context getContext() {
    return application;
  }

  public static Resources getResources() {
    return application.getResources();
  }

  public static String getPackageName() {
    return application.getPackageName();
  }

  public static Gson getJsonParser() {
    return jsonParser;
  }

  public static Locale getLocale() {
    return locale != null ? locale : Locale.getDefault();
  }

  public static int getColor(int colorResId) {
    return ContextCompat.getColor(application, colorResId);
  }

  public static Drawable getDrawable(int drawableResId, Resources.Theme theme) {
    return ResourcesCompat.getDrawable(getResources(), drawableResId, theme);
  }

  /**
   * "#RRGGBB" without alpha, e.g. 0xFFFF8800 gives "#FF8800", the form Color.parseColor reads back.
   */
  public static String toHexColor(int color) {
    return String.format("#%06X", 0xFFFFFF & color);
  }

  public static int getVersionCode(Context context) {
    PackageInfo info = getPackageInfo(context);
    return info != null ? info.versionCode : 0;
  }

  public static String getVersionName(Context context) {
    PackageInfo info = getPackageInfo(context);
    return info != null && info.versionName != null ? info.versionName : "";
  }

  private static PackageInfo getPackageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      AppLog.error(e);
      return null;
    }
  }

  /**
   * The app name with dashes, the platform and the app version, then the device, e.g.
   * "Deal-Doctor-android/5.3.2 (Android 14; Pixel 7)".
   */
  public static String getUserAgent(Context context) {
    String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    return appName.trim().replaceAll("\\s+", "-") + "-android/" + getVersionName(context)
        + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
  }

  /**
   * Device and app facts for a support e-mail, one per line.
   */
  public static String getDeviceInfo(Context context) {
    return "App: " + context.getPackageName() + " " + getVersionName(context) + " (" + getVersionCode(context) + ")"
        + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
        + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
        + "\nLocale: " + Locale.getDefault();
  }

  public static void hideKeyboard(Activity activity) {
    if (activity == null) {
      return;
    }
    View focus = activity.getCurrentFocus();
    if (focus == null) {
      focus = activity.getWindow().getDecorView();
    }
    InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (manager != null) {
      manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
  }

  /**
   * The height the platform gives its navigation bar, or 0 where it has none.
   */
  public static int getNavigationBarHeight(Context context) {
    Resources resources = context.getResources();
    int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
    return id > 0 ? resources.getDimensionPixelSize(id) : 0;
  }

  /**
   * The bottom system-bar inset of the activity's window as laid out now; 0 for a context that is
   * not an activity or before the window is attached.
   */
  public static int getBottomInset(Context context) {
    if (!(context instanceof Activity)) {
      return 0;
    }
    WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(((Activity) context).getWindow().getDecorView());
    return insets != null ? insets.getSystemWindowInsetBottom() : 0;
  }
}
