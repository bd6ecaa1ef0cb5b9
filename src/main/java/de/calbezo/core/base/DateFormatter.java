package de.calbezo.core.base;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Dates as the app shows them, in AppContext's locale and the device's time zone. init builds the
 * formats once AppContext is set up; a format used before that is built on first use.
 */
public final class DateFormatter {

  public enum Format {
    /** e.g. "01.05.2024" */
    DATE(DateFormat.MEDIUM, -1),
    /** e.g. "01.05.2024, 14:05" */
    DATE_TIME(DateFormat.MEDIUM, DateFormat.SHORT);

    private final int dateStyle;
    private final int timeStyle;
    private DateFormat format;

    Format(int dateStyle, int timeStyle) {
      this.dateStyle = dateStyle;
      this.timeStyle = timeStyle;
    }

    private synchronized void build() {
      format = timeStyle < 0
          ? DateFormat.getDateInstance(dateStyle, AppContext.getLocale())
          : DateFormat.getDateTimeInstance(dateStyle, timeStyle, AppContext.getLocale());
    }

    public synchronized String format(Date date) {
      if (format == null) {
        build();
      }
      return format.format(date);
    }
  }

  private DateFormatter() {
  }

  public static void init() {
    for (Format format : Format.values()) {
      format.build();
    }
  }

  public static String format(Date date, Format format) {
    return format.format(date);
  }

  /**
   * The local calendar day as a count of days since 1 January 1970, so two dates on the same
   * local day give the same number and consecutive days differ by 1.
   */
  public static long toDays(Date date) {
    long time = date.getTime();
    long localTime = time + TimeZone.getDefault().getOffset(time);
    return Math.floorDiv(localTime, TimeUnit.DAYS.toMillis(1));
  }

  public static int dayOf(Date date) {
    return (int) toDays(date);
  }
}
