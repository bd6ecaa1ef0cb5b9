/*
 * Routes app logging by a debug flag read once at startup. In debug builds, messages go to logcat
 * under a shared tag. Otherwise, errors and error messages go to Crashlytics, and debug, info and
 * warn output is dropped. init must run before the other methods, since it sets the tag and the
 * flag and starts Crashlytics through Fabric.
 */
package de.calbezo.core.base;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Wrapper for {@link Log} to allow setting a custom tag.
 *
 * <p>You can disable the logging by setting app in debug false.</p>
 *
 * <p>Log is used for development and Crashlytics is used for production.</p>
 *
 * @see Log
 * @see Crashlytics
 */
public final class AppLog {

  /**
   * Null until init or setTag runs.
   */
  private static String logTag;
  private static boolean debugEnabled;

  public static void init(Context context) {
    setTag(context.getPackageName());
    try {
      // The flag is true only when the string resource reads "debug" in any letter case; any other
      // value sends logging to Crashlytics.
      debugEnabled = "debug".equalsIgnoreCase(context.getString(StringRes.COMPILE_MODE));
    } catch (Exception e) {
      // If the resource lookup throws, release behaviour is used. Crashlytics is started enabled
      // before the exception is reported, and the early return skips WebView debugging.
      debugEnabled = false;
      Fabric.with(context, new Crashlytics.Builder()
          .core(new com.crashlytics.android.core.CrashlyticsCore.Builder().disabled(isDebugEnabled()).build())
          .build());

      error(e);
      return;
    }

    // Runs after debugEnabled is set, so Crashlytics is disabled in debug mode and enabled
    // otherwise.
    Fabric.with(context, new Crashlytics.Builder()
        .core(new com.crashlytics.android.core.CrashlyticsCore.Builder().disabled(isDebugEnabled()).build())
        .build());

    // WebView remote debugging needs API 19 (KitKat) and is turned on only in debug mode.
    if (debugEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
  }

  public static boolean isDebugEnabled() {
    return debugEnabled;
  }

  /**
   * A null throwable is ignored in both modes.
   */
  public static void error(Throwable throwable) {
    if (debugEnabled && throwable != null) {
      Log.e(logTag, throwable.getClass().getName(), throwable);
    } else if (throwable != null) {
      Crashlytics.logException(throwable);
    }
  }

  public static void errorWithMessage(String message, Throwable throwable) {
    if (debugEnabled && throwable != null) {
      Log.e(logTag, message, throwable);
    } else if (throwable != null) {
      // Crashlytics gets the message and the stack trace as one log line, not as a reported
      // exception.
      Crashlytics.log(message + '\n' + getStackTrace(throwable));
    }
  }

  public static void logError(String message) {
    if (debugEnabled) {
      Log.e(logTag, message);
    } else {
      Crashlytics.log(message);
    }
  }

  public static void debug(String message) {
    if (debugEnabled) {
      Log.d(logTag, message);
    }
  }

  public static void debugWithMessage(String message, Throwable throwable) {
    if (debugEnabled && throwable != null) {
      Log.d(logTag, message, throwable);
    }
  }

  public static void debugThrowable(Throwable throwable) {
    if (debugEnabled && throwable != null) {
      Log.d(logTag, throwable.getClass().getName(), throwable);
    }
  }

  public static void info(String message) {
    if (debugEnabled) {
      Log.i(logTag, message);
    }
  }

  public static void infoThrowable(Throwable throwable) {
    if (debugEnabled && throwable != null) {
      Log.i(logTag, throwable.getClass().getName(), throwable);
    }
  }

  public static void warn(Throwable throwable) {
    if (debugEnabled && throwable != null) {
      Log.w(logTag, throwable.getClass().getName(), throwable);
    }
  }

  public static void warnWithMessage(String message, Throwable throwable) {
    if (debugEnabled && throwable != null) {
      Log.w(logTag, message, throwable);
    }
  }

  public static String getStackTrace(Throwable throwable) {
    return Log.getStackTraceString(throwable);
  }

  public static void setTag(String logTag) {
    AppLog.logTag = logTag;
  }
}
