package de.calbezo.core.base;

/**
 * Values of the tracking user properties.
 */
public final class UserProperties {

  private UserProperties() {
  }

  /**
   * The mode of a My Feed filter from whether it is on for the feed and for pushes: "feed_and_push",
   * "feed", "push" or "off".
   */
  public static String getMode(boolean feedEnabled, boolean pushEnabled) {
    if (feedEnabled && pushEnabled) {
      return "feed_and_push";
    } else if (feedEnabled) {
      return "feed";
    } else if (pushEnabled) {
      return "push";
    }
    return "off";
  }
}
