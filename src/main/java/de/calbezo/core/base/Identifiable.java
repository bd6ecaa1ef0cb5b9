package de.calbezo.core.base;

/**
 * An item with a server id, as listed and paged by the app.
 */
public interface Identifiable {

  long getId();
}
