package de.calbezo.app.community.chat.utils;

/**
 * Text helpers of the live chat's input.
 */
public final class ChatTextUtils {

    private ChatTextUtils() {
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Adds "@userName " to the text being written: an empty input becomes the mention, other text
     * gets it appended after one space, and text that already mentions the user stays as it is.
     * For example ("Anna", "hi") gives "hi @Anna ".
     */
    public static String addMention(String userName, String text) {
        String mention = "@" + userName.trim();
        if (isBlank(text)) {
            return mention + " ";
        }
        if (text.contains(mention)) {
            return text;
        }

        // Trailing whitespace is dropped so exactly one space stands before the mention.
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end) + " " + mention + " ";
    }
}
