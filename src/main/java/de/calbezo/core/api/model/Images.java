package de.calbezo.core.api.model;

import java.io.Serializable;

/**
 * The sized variants of a post image, JSON "images": {"small", "medium", "large", "original"}.
 * A variant the server leaves out is taken from the nearest other size.
 */
public class Images implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The size a view asks for: list thumbnails, grid tiles, full width, fit to width, full size. */
    public enum Size {
        SMALL, MEDIUM, LARGE, FIT, ORIGINAL
    }

    private String small;
    private String medium;
    private String large;
    private String original;

    /** The url for a size, falling back to the nearest size the server sent; null without any. */
    String getUrl(Size size) {
        switch (size) {
            case SMALL:
                return first(small, medium, large, original);
            case MEDIUM:
                return first(medium, large, original, small);
            case LARGE:
            case FIT:
                return first(large, original, medium, small);
            default:
                return first(original, large, medium, small);
        }
    }

    private static String first(String... urls) {
        for (String url : urls) {
            if (url != null && !url.isEmpty()) {
                return url;
            }
        }
        return null;
    }
}
