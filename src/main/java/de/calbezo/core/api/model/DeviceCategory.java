package de.calbezo.core.api.model;

/**
 * A term a device follows for its feed and pushes. JSON: id, taxonomy.
 */
public class DeviceCategory {
    private long id;
    private String taxonomy;

    DeviceCategory(long id, String taxonomy) {
        this.id = id;
        this.taxonomy = taxonomy;
    }

    public long getId() {
        return id;
    }

    boolean isSame(DeviceCategory other) {
        return id == other.id && (taxonomy == null ? other.taxonomy == null : taxonomy.equals(other.taxonomy));
    }
}
