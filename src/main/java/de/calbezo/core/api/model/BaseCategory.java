package de.calbezo.core.api.model;

import de.calbezo.core.base.Identifiable;

import java.io.Serializable;

/**
 * The part of a term (category, tag, shop, ...) that lists and pickers work with: its id.
 */
public abstract class BaseCategory implements Identifiable, Serializable {
    private static final long serialVersionUID = 1L;

    long id;

    @Override
    public long getId() {
        return id;
    }
}
