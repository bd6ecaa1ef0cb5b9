package de.calbezo.core.api.bodies;

/**
 * One named value of a submitted post, e.g. deal_url, price or guest_email. JSON: name, value.
 */
public class FormField {
    private final String name;
    private final String value;

    public FormField(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
