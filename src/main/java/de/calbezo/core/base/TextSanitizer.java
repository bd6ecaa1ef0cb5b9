package de.calbezo.core.base;

import java.util.regex.Pattern;

/**
 * Cleans server text (comments, push messages) before it is shown or rendered as HTML.
 */
public final class TextSanitizer {

  private static final Pattern SCRIPT_BLOCKS = Pattern.compile("(?is)<(script|style)[^>]*>.*?</\\1\\s*>");
  /** Control characters other than tab and line breaks, and zero-width characters. */
  private static final Pattern INVISIBLE = Pattern.compile("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\x7F\\u200B-\\u200D\\u2060\\uFEFF]");

  private TextSanitizer() {
  }

  /**
   * Drops script and style blocks and invisible characters and turns no-break spaces into plain
   * spaces, e.g. "Hi\u00a0<script>x()</script>there" gives "Hi there". Null stays null.
   */
  public static String sanitize(String text) {
    if (text == null) {
      return null;
    }
    String result = SCRIPT_BLOCKS.matcher(text).replaceAll("");
    result = INVISIBLE.matcher(result).replaceAll("");
    return result.replace('\u00a0', ' ');
  }
}
