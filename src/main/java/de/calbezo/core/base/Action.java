package de.calbezo.core.base;

import android.content.Context;

import app.res.StringRes;

/**
 * Tracking events. Stand-in for the analytics service, which is not available here: each event and
 * user property is written to the log through AppLog. Nothing is tracked while the user has
 * switched tracking off in the settings.
 */
public enum Action {
  ACCOUNT_VIEW,
  APP_CONTACT,
  APP_SHARE,
  BONUS_DEAL_VIEW,
  COMMENT_SENT,
  CONSULTATION_SENT,
  DEAL_NAVIGATE_TO_OTHER_DEAL,
  DEAL_SENT,
  DETAIL_KEYWORD_ADDED,
  DETAIL_KEYWORD_REMOVED,
  EXTRA_CLICK,
  FAVORITE_ADD,
  FAVORITE_REMOVE,
  LIST_CHAT,
  LIST_COMMENTS,
  LIST_CONSULTING,
  LIST_COUPONS,
  LIST_FEED,
  LIST_FEED_FILTER,
  LIST_MAGAZINE,
  LIST_SHOPS,
  LOGIN,
  LONG_CLICK,
  NAVIGATETO_BONUSDEALS_VIA_DRAWER,
  NAVIGATETO_CONSULTING_VIA_DRAWER,
  NAVIGATETO_CONSULTING_VIA_TAB,
  OPEN_ANDROID_CHANNEL_SETTINGS,
  OPEN_COMMENTS,
  OPEN_LINKED_APP,
  OPEN_PUSH_SETTINGS,
  OPEN_URL,
  PROFILE_VIEW,
  PUSH_CLICKED,
  PUSH_FILTERED,
  PUSH_INOPERABLE,
  PUSH_RECEIVED,
  PUSH_SHOWN,
  RATING_DISABLE,
  RATING_DISMISS,
  RATING_GO,
  REGISTER,
  SEARCH,
  SETTINGS_PUSH,
  SETTINGS_PUSH_LED,
  SETTINGS_PUSH_SLEEP,
  SETTINGS_PUSH_SLEEP_FROM,
  SETTINGS_PUSH_SLEEP_TILL,
  SETTINGS_PUSH_SOUND,
  SETTINGS_PUSH_VIBRATION,
  SHOP_GO,
  SHOP_SHARE,
  SHOP_VIEW,
  URL_GO,
  VOTE_MINUS,
  VOTE_PLUS;

  private static final String TAG = "Tracking ";

  private static String trackingId;
  private static boolean userPropertiesEnabled;

  public void track() {
    track(null);
  }

  /**
   * Logs the event under its lower-case name, e.g. "favorite_add", with an optional label.
   */
  public void track(String label) {
    if (isTrackingAllowed()) {
      AppLog.info(TAG + trackingId + " event " + name().toLowerCase() + (label != null ? " - " + label : ""));
    }
  }

  public static void setupTracking(Context context, String id) {
    trackingId = id;
    AppLog.info(TAG + id + " set up for " + context.getPackageName());
  }

  public static void toggleUserProperties(boolean enabled) {
    userPropertiesEnabled = enabled;
  }

  /**
   * Logs a user property (a boolean, number or text) while user properties are switched on.
   */
  public static void setUserProperty(String name, Object value) {
    if (userPropertiesEnabled && isTrackingAllowed()) {
      AppLog.info(TAG + trackingId + " user property " + name + " = " + value);
    }
  }

  public static void clearUserId() {
    if (isTrackingAllowed()) {
      AppLog.info(TAG + trackingId + " user id cleared");
    }
  }

  private static boolean isTrackingAllowed() {
    return Preferences.getBoolean(StringRes.key_tracking, true);
  }
}
