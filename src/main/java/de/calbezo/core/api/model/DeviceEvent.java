package de.calbezo.core.api.model;

/**
 * An event reported for a push device, e.g. type "push_opened" with the push id as value.
 * JSON: type, value.
 */
public class DeviceEvent {
    private final String type;
    private final String value;

    public DeviceEvent(String type, String value) {
        this.type = type;
        this.value = value;
    }
}
