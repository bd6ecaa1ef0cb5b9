package de.calbezo.core.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;

import app.res.StringRes;

/**
 * The app's settings and small stored values, in the default SharedPreferences (the file the
 * settings screens write). An int key is a string resource id whose text is the stored key; a
 * String key is used as it stands. Objects are stored as Gson JSON through AppContext's parser.
 */
public final class Preferences {

  private static Context context;
  private static SharedPreferences preferences;

  private Preferences() {
  }

  public static void init(Context ctx) {
    context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  private static String key(int keyResId) {
    return context.getString(keyResId);
  }

  public static SharedPreferences.Editor edit() {
    return preferences.edit();
  }

  public static boolean contains(int key) {
    return preferences.contains(key(key));
  }

  public static void remove(int key) {
    remove(key(key));
  }

  public static void remove(String key) {
    preferences.edit().remove(key).apply();
  }

  // booleans

  public static boolean getBoolean(int key, boolean defaultValue) {
    return preferences.getBoolean(key(key), defaultValue);
  }

  /**
   * Reads the default preferences of the given context, which works before init has run.
   */
  public static boolean getBoolean(Context ctx, int key, boolean defaultValue) {
    return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(ctx.getString(key), defaultValue);
  }

  public static void putBoolean(int key, boolean value) {
    preferences.edit().putBoolean(key(key), value).apply();
  }

  public static void setBoolean(int key, boolean value) {
    putBoolean(key, value);
  }

  // numbers and strings; absent keys read as 0 or null unless a default is given

  public static int getInt(int key) {
    return getInt(key, 0);
  }

  public static int getInt(int key, int defaultValue) {
    return preferences.getInt(key(key), defaultValue);
  }

  public static void putInt(int key, int value) {
    preferences.edit().putInt(key(key), value).apply();
  }

  public static long getLong(int key) {
    return getLong(key, 0L);
  }

  public static long getLong(int key, long defaultValue) {
    return preferences.getLong(key(key), defaultValue);
  }

  public static long getLong(String key, long defaultValue) {
    return preferences.getLong(key, defaultValue);
  }

  public static void putLong(int key, long value) {
    preferences.edit().putLong(key(key), value).apply();
  }

  public static String getString(int key) {
    return getString(key, null);
  }

  public static String getString(int key, String defaultValue) {
    return preferences.getString(key(key), defaultValue);
  }

  public static String getString(String key) {
    return preferences.getString(key, null);
  }

  public static void putString(int key, String value) {
    preferences.edit().putString(key(key), value).apply();
  }

  /**
   * Stores a String, Boolean, Integer, Long or Float under its own type; null removes the key, and
   * any other object is stored as JSON.
   */
  public static void put(int key, Object value) {
    if (value == null) {
      remove(key);
    } else if (value instanceof String) {
      putString(key, (String) value);
    } else if (value instanceof Boolean) {
      putBoolean(key, (Boolean) value);
    } else if (value instanceof Integer) {
      putInt(key, (Integer) value);
    } else if (value instanceof Long) {
      putLong(key, (Long) value);
    } else if (value instanceof Float) {
      preferences.edit().putFloat(key(key), (Float) value).apply();
    } else {
      putObject(key, value);
    }
  }

  // objects as JSON

  public static <T> T getObject(int key, Class<T> type) {
    return getObject(key(key), type);
  }

  public static <T> T getObject(String key, Class<T> type) {
    String json = preferences.getString(key, null);
    return json != null ? AppContext.getJsonParser().fromJson(json, type) : null;
  }

  public static <T> T getObject(int key, TypeToken<T> type) {
    return getObject(key(key), type);
  }

  /**
   * For a collection type an absent key reads as a new empty collection, so callers can add to
   * it; for other types it reads as null.
   */
  public static <T> T getObject(String key, TypeToken<T> type) {
    String json = preferences.getString(key, null);
    if (json == null && Collection.class.isAssignableFrom(type.getRawType())) {
      json = "[]";
    }
    return json != null ? AppContext.getJsonParser().<T>fromJson(json, type.getType()) : null;
  }

  public static void putObject(int key, Object value) {
    preferences.edit().putString(key(key), AppContext.getJsonParser().toJson(value)).apply();
  }

  public static <T> void putObject(int key, T value, TypeToken<T> type) {
    putObject(key(key), value, type);
  }

  public static <T> void putObject(String key, T value, TypeToken<T> type) {
    Type token = type.getType();
    preferences.edit().putString(key, AppContext.getJsonParser().toJson(value, token)).apply();
  }

  // display settings

  public static boolean isGridLayout() {
    return getBoolean(StringRes.key_basic_grid, false);
  }

  public static boolean isShowExpiredDeals() {
    return getBoolean(StringRes.key_basic_show_expired, true);
  }

  /**
   * The system font scale, e.g. 1.3 when the user chose large text.
   */
  public static float getTextScale() {
    return context.getResources().getConfiguration().fontScale;
  }

  /**
   * The text scale as a WebView text zoom in percent, e.g. 130.
   */
  public static int getTextZoom() {
    return Math.round(getTextScale() * 100);
  }

  public static boolean isLargeText() {
    return getTextScale() > 1f;
  }

  /**
   * True on narrow screens (under 360 dp wide), where list rows get fewer lines.
   */
  public static boolean isCompactMode() {
    Configuration configuration = context.getResources().getConfiguration();
    return configuration.screenWidthDp != Configuration.SCREEN_WIDTH_DP_UNDEFINED && configuration.screenWidthDp < 360;
  }
}
