package de.calbezo.core.api.model;

/**
 * A keyword a device follows for its feed and pushes. JSON: keyword.
 */
public class DeviceKeyword {
    private String keyword;

    DeviceKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    /** The same as {@link #getKeyword()}. */
    public String getName() {
        return keyword;
    }
}
