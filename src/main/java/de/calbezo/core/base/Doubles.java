package de.calbezo.core.base;

/**
 * Helpers for {@code double}.
 */
public final class Doubles {

  private static final double EPSILON = 0.000001;

  /** Returns true if the two values differ by at most {@code EPSILON}. */
  public static boolean nearlyEqual(double a, double b) {
    // NaN is never nearly equal to anything. For example, 1.0 and 1.0000005 count as equal, but
    // 1.0 and 1.00001 do not.
    return Math.abs((a > b) ? a - b : b - a) <= EPSILON;
  }
}
